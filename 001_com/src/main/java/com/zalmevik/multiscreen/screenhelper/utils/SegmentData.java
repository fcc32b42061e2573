/*
 * Describes one time segment of a guided video: its start and end times, the labels and visibility
 * of three buttons, and up to three optional text overlays whose position and timing are held in
 * TextViewShowInfo.
 */
package com.zalmevik.multiscreen.screenhelper.utils;

public class SegmentData {
	/**
	 * A time of -1 means not set; both constructors overwrite these values.
	 */
	public int starttime = -1;
	public int endtime = -1;
	public String firstButton = "";
	public String middleButton = "";
	public String lastButton = "";
	public boolean firstButtonShow = true;
	public boolean middleButtonShow = true;
	public boolean lastButtonShow = true;

	/**
	 * The three overlays stay null until their setters are called; the constructors never set
	 * them.
	 */
	TextViewShowInfo left = null , right_normal = null , right_little = null;
	/**
	 * This five-argument form leaves all three buttons visible; use the eight-argument form to
	 * hide one, for example a first button with an empty label.
	 */
	public SegmentData(int startt, int endt, String first, String middle, String last) {
		starttime = startt;
		endtime = endt;
		firstButton = first;
		middleButton = middle;
		lastButton = last;
	}
	public SegmentData(int startt, int endt, String first, String middle, String last, boolean firshow, boolean middleshow, boolean lastshow) {
		starttime = startt;
		endtime = endt;
		firstButton = first;
		middleButton = middle;
		lastButton = last;
		firstButtonShow = firshow;
		middleButtonShow = middleshow;
		lastButtonShow = lastshow;
	}
	
	public void setLeft(TextViewShowInfo textviewinfo) {
		left = textviewinfo;
	}
	
	public TextViewShowInfo getRight_normal() {
		return right_normal;
	}
	public TextViewShowInfo getRight_little() {
		return right_little;
	}
	public TextViewShowInfo getLeft() {
		return left;
	}
	public void setRight_normal(TextViewShowInfo right) {
		this.right_normal = right;
	}
	public void setRight_little(TextViewShowInfo right) {
		this.right_little = right;
	}
}
