/*
 * Wraps the ordered segment list for one video; VideoResourceID stays -1 unless a caller sets it.
 */
package com.zalmevik.multiscreen.screenhelper.utils;

import java.util.List;

public class VideoControlData {
	public List<SegmentData> controlData = null;
	public int VideoResourceID = -1;

	public VideoControlData(List<SegmentData> mcontrolData) {
		controlData = mcontrolData;
	}
}
