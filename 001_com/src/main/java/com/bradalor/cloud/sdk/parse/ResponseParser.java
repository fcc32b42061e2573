/*
 * Turns raw server reply strings, either JSON or XML, into the SDK's reply beans, and also holds a
 * few helpers for hex decoding and for identifiers kept in SharedPreferences. The JSON methods
 * read a top-level "response" object and copy resultCode. They then take one of two paths: a
 * non-empty errorCode fills an ErrorInfo, otherwise the payload fields and nested arrays are
 * copied. The XML methods walk XmlPullParser events, matching element names case-insensitively.
 * They either build the reply lazily as fields appear or create it when the response element
 * opens, and attach any collected ErrorInfo along the way or when response closes. Every method is
 * static and self-contained, so calls need no order; only the SharedPreferences helpers keep state
 * between calls, in the "thirdDeviceCode" and "mac" preference files.
 */
package com.bradalor.cloud.sdk.parse;

import android.content.Context;
import android.text.TextUtils;

import com.bradalor.cloud.sdk.bean.account.CustomerInfo;
import com.bradalor.cloud.sdk.bean.account.DevSerialReply;
import com.bradalor.cloud.sdk.bean.account.SignonReplyInfo;
import com.bradalor.cloud.sdk.bean.basp.AllocNewMacReply;
import com.bradalor.cloud.sdk.bean.basp.AreaWeatherForecastInfoReply;
import com.bradalor.cloud.sdk.bean.basp.AreaWeatherInfoReplay;
import com.bradalor.cloud.sdk.bean.basp.CallCenterReplyInfo;
import com.bradalor.cloud.sdk.bean.basp.Callcenter;
import com.bradalor.cloud.sdk.bean.basp.DomainListReplyInfo;
import com.bradalor.cloud.sdk.bean.basp.LocalAreaInfoReply;
import com.bradalor.cloud.sdk.bean.basp.WeatherForecastInfo;
import com.bradalor.cloud.sdk.bean.global.ErrorInfo;
import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.bean.remotectl.LatestVersionInfoRely;
import com.bradalor.cloud.sdk.bean.wallpaper.Comment;
import com.bradalor.cloud.sdk.bean.wallpaper.MetaInfo;
import com.bradalor.cloud.sdk.bean.wallpaper.MobilebrowserLableReplay;
import com.bradalor.cloud.sdk.bean.wallpaper.ObjectInfo;
import com.bradalor.cloud.sdk.bean.wallpaper.OrderInfo;
import com.bradalor.cloud.sdk.bean.wallpaper.Picture;
import com.bradalor.cloud.sdk.bean.wallpaper.ResourceDetailInfo;
import com.bradalor.cloud.sdk.bean.wallpaper.ResourceInfo;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeBaseReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeCommentReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeDownloadReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeHotWordReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeOrderCommitReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeOrderReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeRankReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeRecommendReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeResourceDetailReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeResourceReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeScoreReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeSearchReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeTopicReply;
import com.bradalor.cloud.sdk.utils.TextDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static methods and one key constant. The parse methods share no fields, so one parse
 * never affects another and they can be called in any order.
 */
public class ResponseParser {
	
	
	
	/**************************************************** basp *******************************************************/

	public static ReplyInfo parseReply(String data) throws IOException {
	  // Returns null for a null or empty string, since TextUtils.isEmpty treats both as empty. It
	  // also returns null for text that is not JSON or has no "response" object: getJSONObject
	  // throws JSONException in that case and the catch turns it into null.
	  ReplyInfo replyInfo = null;
	  try {
	   if (!TextUtils.isEmpty(data)) {
	    replyInfo = new ReplyInfo();
	    JSONObject baseJson = new JSONObject(data);
	    JSONObject jsonobej2 = baseJson.getJSONObject("response");
	    // optInt yields 0 when resultCode is missing or not a number, so an envelope with no
	    // resultCode reads the same as one reporting 0.
	    replyInfo.setReply(jsonobej2.optInt("resultCode"));
	    // The branch is chosen by the presence of a non-empty errorCode, not by resultCode.
	    // Example: {"response":{"resultCode":1,"errorCode":"E1","errordesc":"bad"}} gives reply 1
	    // and an ErrorInfo of E1/bad with no desc. {"response":{"resultCode":0,"desc":"ok"}} gives
	    // reply 0, desc "ok" and no error. optString returns "" for a missing key, so absence
	    // counts as no error.
	    if (!TextUtils.isEmpty(jsonobej2.optString("errorCode"))) {
	     ErrorInfo error = new ErrorInfo();
	     error.setErrorCode(jsonobej2.optString("errorCode"));
	     // The description key here is lower-case "errordesc", while most theme parsers further
	     // down read "errorDesc". JSONObject keys are case-sensitive, so the two spellings are not
	     // interchangeable.
	     error.setErrorName(jsonobej2.optString("errordesc"));
	     replyInfo.setError(error);
	    } else {
	     replyInfo.setDesc(jsonobej2.optString("desc"));
	    }
	   }
	  } catch (JSONException e) {
	   // Logging and returning null means a caller sees the same null for malformed JSON as for
	   // empty input.
	   e.printStackTrace();
	   return null;
	  }
	  // Non-null only when data was non-empty and parsed without a JSONException.
	  return replyInfo;
	 }
	
	/**
	 * Uses the same response envelope as parseReply. On success it copies four string fields, each
	 * optString giving "" rather than null when the key is absent; upgradeFlag stays a raw string
	 * and is not interpreted here.
	 */
	public static LatestVersionInfoRely parseLatestVersion(String data) throws IOException
	{
		LatestVersionInfoRely latestVersionInfoRely =null ;
		 try{
			 if(!TextUtils.isEmpty(data))
			 {
				 latestVersionInfoRely = new LatestVersionInfoRely();
				 JSONObject baseJson = new JSONObject(data);
				 JSONObject jsonobej2 = baseJson.getJSONObject("response");
				 latestVersionInfoRely.setReply(jsonobej2.optInt("resultCode"));
				 if (!TextUtils.isEmpty(jsonobej2.optString("errorCode")))
				 {
		                ErrorInfo error = new ErrorInfo();
		                error.setErrorCode(jsonobej2.optString("errorCode"));
		                error.setErrorName(jsonobej2.optString("errordesc"));
		                latestVersionInfoRely.setError(error);
				 }
				 else
				 {
					 latestVersionInfoRely.setLatestVersion(jsonobej2.optString("latestVersion"));
					 latestVersionInfoRely.setMd5sum(jsonobej2.optString("md5sum"));
					 latestVersionInfoRely.setResourceFile(jsonobej2.optString("resourceFile"));
					 latestVersionInfoRely.setUpgradeFlag(jsonobej2.optString("upgradeFlag"));
				 }
			 }
		 }catch(JSONException e)
		 {
			 e.printStackTrace();
			 return null ;
		 }
		// Null for empty input or a JSONException; otherwise the reply with either its error or
		// its four version fields filled.
		return latestVersionInfoRely;
	}
	
	 /**
	  * Parses an XML reply into an AllocNewMacReply from resultCode, mac and allocResult elements
	  * plus the errorCode/errordesc pair. Returns null for empty input, and also for a document
	  * containing none of those elements, because the reply object is only created when one of
	  * them supplies a value.
	  */
	 public static AllocNewMacReply parseAllocNewMac(String xmlString) throws IOException {
	        if (TextUtils.isEmpty(xmlString)) {
	            return null;
	        }
	        AllocNewMacReply reply = null;
	        // The string is re-encoded to UTF-8 bytes and the parser is given the same charset
	        // below, so non-ASCII text survives the round trip.
	        InputStream is = null;
	        // Error fields are collected here first and attached to the reply only when the
	        // closing response tag is reached.
	        ErrorInfo error = null;
	        try {
	            is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	        try {
	            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	            // With namespace awareness on, getName returns the local name without any prefix,
	            // so prefixed elements still match the plain names tested below.
	            factory.setNamespaceAware(true);
	            XmlPullParser xmlPullParser = factory.newPullParser();
	            xmlPullParser.setInput(is, "UTF-8");
	            // next() advances one event at a time until END_DOCUMENT. nextText inside a
	            // START_TAG case consumes the element text and leaves the parser on that element's
	            // END_TAG, so the following next() resumes after the element.
	            for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
	                switch (eventType) {
	                    case XmlPullParser.START_TAG:
	                        String nodeName = xmlPullParser.getName();
	                        // equalsIgnoreCase makes element matching case-insensitive, so
	                        // ERRORCODE and errorcode both land here.
	                        if ("errorCode".equalsIgnoreCase(nodeName)) {
	                            String value = xmlPullParser.nextText();
	                            // The text is normalised to a trimmed string. An ErrorInfo is
	                            // created by whichever of errorCode or errordesc comes first, so
	                            // either order fills the same object.
	                            if (value == null) {
	                                value = "";
	                            } else {
	                                value = value.trim();
	                            }
	                            if (error == null) {
	                                error = new ErrorInfo();
	                            }
	                            error.setErrorCode(value);
	                        } else if ("errordesc".equalsIgnoreCase(nodeName)) {
	                            String value = xmlPullParser.nextText();
	                            if (value == null) {
	                                value = "";
	                            } else {
	                                value = value.trim();
	                            }
	                            if (error == null) {
	                                error = new ErrorInfo();
	                            }
	                            error.setErrorName(value);
	                        } else if ("resultCode".equalsIgnoreCase(nodeName)) {
	                            String value = xmlPullParser.nextText().trim();
	                            // This break leaves only the switch, not the for loop, so an empty
	                            // resultCode is skipped and parsing continues with the next event.
	                            if (value == null || value.equals("")) {
	                                break;
	                            }
	                            if (reply == null) {
	                                reply = new AllocNewMacReply();
	                            }
	                            // parseIntOrDefault maps text that is not a decimal int to -1; "0"
	                            // gives 0 and "ok" gives -1.
	                            reply.setReply(parseIntOrDefault(value));
	                        } else if ("mac".equalsIgnoreCase(xmlPullParser.getName())) {
	                            String value = xmlPullParser.nextText().trim();
	                            if (value == null || value.equals("")) {
	                                break;
	                            }
	                            if (reply == null) {
	                                reply = new AllocNewMacReply();
	                            }
	                            // The MAC text is stored trimmed and is not validated or
	                            // reformatted.
	                            reply.setMac(value);
	                        } else if ("allocResult".equalsIgnoreCase(xmlPullParser.getName())) {
	                            String value = xmlPullParser.nextText().trim();
	                            if (value == null || value.equals("")) {
	                                break;
	                            }
	                            if (reply == null) {
	                                reply = new AllocNewMacReply();
	                            }
	                            // allocResult uses the same -1 fallback, so a non-numeric
	                            // allocResult becomes -1 and cannot be told apart from a genuine
	                            // -1.
	                            reply.setAllocResult(parseIntOrDefault(value));
	                        }
	                        break;
	                    case XmlPullParser.END_TAG:
	                        // Error attachment waits for the closing response tag. If the document
	                        // ends or fails before that tag, the collected error fields are not
	                        // attached to the reply.
	                        if ("response".equalsIgnoreCase(xmlPullParser.getName())) {
	                            if (error != null) {
	                                if (reply == null) {
	                                    reply = new AllocNewMacReply();
	                                }
	                                reply.setError(error);
	                            }
	                        }
	                        break;
	                }
	            }
	        } catch (Exception e) {
	            // Any parser failure is logged, and the method still returns whatever reply was
	            // built before the failure, which may be partly filled or null.
	            e.printStackTrace();
	        } finally {
	            // The byte stream is closed in finally whether parsing succeeded or not; a failure
	            // to close is only logged.
	            if (is != null) {
	                try {
	                    is.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        return reply;
	    }

	    public static ReplyInfo parseXmlReply(String xmlString) throws IOException {
	        // Reduced form of the XML reply parser that reads only resultCode and the error pair.
	        // Returns null for empty input, for a document without those elements, and on any
	        // parse exception.
	        ReplyInfo reply = null;
	        if (TextUtils.isEmpty(xmlString)) {
	            return reply;
	        }
	        InputStream is = null;
	        ErrorInfo error = null;
	        try {
	            is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	        try {
	            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	            factory.setNamespaceAware(true);
	            XmlPullParser xmlPullParser = factory.newPullParser();
	            xmlPullParser.setInput(is, "UTF-8");
	            for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
	                switch (eventType) {
	                    case XmlPullParser.START_TAG:
	                        String nodeName = xmlPullParser.getName();
	                        if ("errorCode".equalsIgnoreCase(nodeName)) {
	                            String value = xmlPullParser.nextText();
	                            if (value == null) {
	                                value = "";
	                            } else {
	                                value = value.trim();
	                            }
	                            if (error == null) {
	                                error = new ErrorInfo();
	                            }
	                            error.setErrorCode(value);
	                        } else if ("errordesc".equalsIgnoreCase(nodeName)) {
	                            String value = xmlPullParser.nextText();
	                            if (value == null) {
	                                value = "";
	                            } else {
	                                value = value.trim();
	                            }
	                            if (error == null) {
	                                error = new ErrorInfo();
	                            }
	                            error.setErrorName(value);
	                        } else if ("resultCode".equalsIgnoreCase(nodeName)) {
	                            String value = xmlPullParser.nextText().trim();
	                            if (value == null || value.equals("")) {
	                                break;
	                            }
	                            if (reply == null) {
	                                reply = new ReplyInfo();
	                            }
	                            // A non-numeric resultCode becomes -1 through parseIntOrDefault.
	                            reply.setReply(parseIntOrDefault(value));
	                        }
	                        break;
	                    case XmlPullParser.END_TAG:
	                        if ("response".equalsIgnoreCase(xmlPullParser.getName())) {
	                            if (error != null) {
	                                if (reply == null) {
	                                    reply = new ReplyInfo();
	                                }
	                                reply.setError(error);
	                            }
	                        }
	                        break;
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            // Unlike parseAllocNewMac, a failure here discards any partial reply and returns
	            // null.
	            return null;
	        } finally {
	            if (is != null) {
	                try {
	                    is.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        return reply;
	    }
	 public static CallCenterReplyInfo parseCallCenter(String xmlString) throws IOException {
	        // Builds a CallCenterReplyInfo holding a list of Callcenter entries from nested
	        // callcenterlist, callcenter and altcontactlist elements. Each entry has market,
	        // country, hotline, faxnum, email and a list of alternate contacts. The error
	        // description element is named errorName here, not errordesc.
	        if (TextUtils.isEmpty(xmlString)) {
	            return null;
	        }
	        CallCenterReplyInfo replyInfo = null;
	        ErrorInfo error = null;
	        InputStream is = null;
	        try {
	            is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	        try {
	        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        	factory.setNamespaceAware(true);
	        	XmlPullParser xmlPullParser = factory.newPullParser();
	        	xmlPullParser.setInput(is, "UTF-8");
	        	// These three locals act as a small state machine. The current list, the entry
	        	// being filled and its contact list persist across events until the matching end
	        	// tags move them up a level.
	        	List<Callcenter> callcenters = null;
	        	Callcenter callcenter = null;
	        	List<String> altcontactlist = null;
	        	for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
	        		switch (eventType) {
	                    case XmlPullParser.START_TAG:
	                        String nodeName = xmlPullParser.getName();
	                        if ("errorCode".equalsIgnoreCase(nodeName)) {
	                            String value = xmlPullParser.nextText();
	                            if (value == null) {
	                                value = "";
	                            } else {
	                                value = value.trim();
	                            }
	                            if (error == null) {
	                                error = new ErrorInfo();
	                            }
	                            error.setErrorCode(value);
	                        } else if ("errorName".equalsIgnoreCase(nodeName)) {
	                            // This method reads the description from an errorName element; an
	                            // errordesc element is ignored here.
	                            String value = xmlPullParser.nextText();
	                            if (value == null) {
	                                value = "";
	                            } else {
	                                value = value.trim();
	                            }
	                            if (error == null) {
	                                error = new ErrorInfo();
	                            }
	                            error.setErrorName(value);
	                        } else if ("resultCode".equalsIgnoreCase(nodeName)) {
	                            String value = xmlPullParser.nextText().trim();
	                            if (value == null || value.equals("")) {
	                                break;
	                            }
	                            if (replyInfo == null) {
	                            	replyInfo = new CallCenterReplyInfo();
	                            }
	                            replyInfo.setReply(parseIntOrDefault(value));
	                        } else if ("callcenterlist".equalsIgnoreCase(xmlPullParser.getName())) {
	                        	// 解析到一个 callcenterlist 的 item
	                        	callcenters = new ArrayList<Callcenter>();
	                        } else if ("callcenter".equalsIgnoreCase(xmlPullParser.getName())) {
	                        	// A fresh Callcenter is created at each callcenter start tag, so
	                        	// the previous entry, already stored in the list, is not
	                        	// overwritten.
	                        	callcenter = new Callcenter();
	                        } else if ("market".equalsIgnoreCase(xmlPullParser.getName())) {
	                        	String value = xmlPullParser.nextText().trim();
	                            if (value == null || value.equals("")) {
	                                break;
	                            }
	                            // Field elements that appear before any callcenter start tag still
	                            // get a Callcenter created on demand, which joins the list when a
	                            // callcenter end tag arrives.
	                            if (callcenter == null) {
	                            	callcenter = new Callcenter();
	                            }
	                            callcenter.setMarket(value);
	                        } else if ("country".equalsIgnoreCase(xmlPullParser.getName())) {
	                        	String value = xmlPullParser.nextText().trim();
	                            if (value == null || value.equals("")) {
	                                break;
	                            }
	                            if (callcenter == null) {
	                            	callcenter = new Callcenter();
	                            }
	                            callcenter.setCountry(value);
	                        } else if ("hotline".equalsIgnoreCase(xmlPullParser.getName())) {
	                        	String value = xmlPullParser.nextText().trim();
	                            if (value == null || value.equals("")) {
	                                break;
	                            }
	                            if (callcenter == null) {
	                            	callcenter = new Callcenter();
	                            }
	                            callcenter.setHotline(value);
	                        } else if ("faxnum".equalsIgnoreCase(xmlPullParser.getName())) {
	                        	String value = xmlPullParser.nextText().trim();
	                            if (value == null || value.equals("")) {
	                                break;
	                            }
	                            if (callcenter == null) {
	                            	callcenter = new Callcenter();
	                            }
	                            callcenter.setFaxnum(value);
	                        } else if ("email".equalsIgnoreCase(xmlPullParser.getName())) {
	                        	String value = xmlPullParser.nextText().trim();
	                            if (value == null || value.equals("")) {
	                                break;
	                            }
	                            if (callcenter == null) {
	                            	callcenter = new Callcenter();
	                            }
	                            callcenter.setEmail(value);
	                        } else if ("altcontactlist".equalsIgnoreCase(xmlPullParser.getName())) {
	                        	// Each altcontactlist start tag begins a new contact list for the
	                        	// current entry.
	                        	altcontactlist = new ArrayList<String>();
	                        } else if ("contact".equalsIgnoreCase(xmlPullParser.getName())) {
	                        	String value = xmlPullParser.nextText().trim();
	                            if (value == null || value.equals("")) {
	                                break;
	                            }
	                            if (altcontactlist == null) {
	                            	altcontactlist = new ArrayList<String>();
	                            }
	                            // Only contacts with non-blank text after trimming are added;
	                            // blank contact elements are skipped by the break above.
	                            altcontactlist.add(value);
	                        }
	                        break;
	                    case XmlPullParser.END_TAG:
	                    	// When altcontactlist closes, the collected contacts are stored in the
	                    	// current Callcenter by reference. The variable keeps pointing at that
	                    	// list until the next altcontactlist start tag replaces it.
	                    	if ("altcontactlist".equalsIgnoreCase(xmlPullParser.getName())) {
	                            if (altcontactlist != null) {
	                            	if (callcenter == null) {
	                            		callcenter = new Callcenter();
	                            	}
	                            	callcenter.setAltcontactlist(altcontactlist);
	                            }
	                        } else if ("callcenter".equalsIgnoreCase(xmlPullParser.getName())) {
	                            // 解析到一个 callcenter 的 item
	                            if (callcenter != null) {
	                            	// Each callcenter end tag appends the current entry. Example:
	                            	// two callcenter elements in one callcenterlist produce a list
	                            	// of two entries in document order.
	                            	if (callcenters == null) {
	                            		callcenters = new ArrayList<Callcenter>();
	                            	}
	                            	callcenters.add(callcenter);
	                            }
	                        } else if ("callcenterlist".equalsIgnoreCase(xmlPullParser.getName())) {
	                        	// 解析到一个 callcenterlist 的 item
	                            if (callcenters != null) {
	                            	// The entry list reaches the reply only when callcenterlist
	                            	// closes, so entries whose list never closes are not returned.
	                            	if (replyInfo == null) {
	                            		replyInfo = new CallCenterReplyInfo();
	                            	}
	                            	replyInfo.setCallcenterlist(callcenters);
	                            }
	                        } else if ("response".equalsIgnoreCase(xmlPullParser.getName())) {
	                            // 解析到一个 response 的 item
	                            if (error != null) {
	                            	if (replyInfo == null) {
	                            		replyInfo = new CallCenterReplyInfo();
	                            	}
	                                // Error fields are attached when response closes, creating the
	                                // reply if no other field did.
	                                replyInfo.setError(error);
	                            }
	                        }
	                        break;
	               }
	        	}
	        } catch (Exception e) {
	            e.printStackTrace();
	            // Any exception discards the partial reply and returns null.
	            return null;
	        } finally {
	            if (is != null) {
	                try {
	                    is.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        return replyInfo;
	    }
	public static DomainListReplyInfo parseDomainList(String xml) throws IOException {
        // Builds a DomainListReplyInfo whose domain map goes from each addressType to its list of
        // addresses. Input is read through a StringReader, so there is no byte encoding step, and
        // any exception makes the method return null.
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        DomainListReplyInfo replyInfo = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // setInput with a Reader takes characters directly, so no charset is passed here.
            parser.setInput(new StringReader(xml));

            ErrorInfo error = null;
            // adds holds the addresses of the current addressInfo, urlMap collects the finished
            // lists, and urlType remembers the last addressType seen. All three carry over from
            // one event to the next.
            List<String> adds = null;
            HashMap<String, List<String>> urlMap = null;
            String urlType = "";
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
                    .next()) {
                String nodeName;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        nodeName = parser.getName();
                        // The reply is created only at the response start tag, and the resultCode
                        // branch dereferences it. So resultCode must sit inside response;
                        // otherwise the resulting exception is caught and null is returned.
                        if (nodeName.equalsIgnoreCase("response")) {
                            // 解析到一个 response 的 item
                            replyInfo = new DomainListReplyInfo();
                        } else if (nodeName.equalsIgnoreCase("resultCode")) {
                            // Integer.parseInt is used directly, so a non-numeric resultCode
                            // throws NumberFormatException and the whole method returns null
                            // instead of falling back to -1.
                            String str = parser.nextText();
                            if (!TextUtils.isEmpty(str)) {
                                replyInfo.setReply(Integer.parseInt(str));
                            }
                            // A non-zero result creates the ErrorInfo that the errorCode and
                            // errorDesc branches write into, so those elements are expected after
                            // a non-zero resultCode. Otherwise error is still null when they
                            // arrive and the catch below returns null.
                            if (replyInfo.getReply() != 0) {
                                error = new ErrorInfo();
                                replyInfo.setError(error);
                            }
                        } else if (nodeName.equalsIgnoreCase("errorCode")) {
                            error.setErrorCode(trimOrEmpty(parser.nextText()));
                        } else if (nodeName.equalsIgnoreCase("errorDesc")) {
                            // Matching is case-insensitive, so errorDesc and errordesc both reach
                            // this branch.
                            error.setErrorName(trimOrEmpty(parser.nextText()));
                        } else if (nodeName.equalsIgnoreCase("appServiceList")) {
                            // 解析到一个 appServiceList 的 item
                            urlMap = new HashMap<String, List<String>>();
                        } else if (nodeName.equalsIgnoreCase("addressType")) {
                            // The type is stored here and used only when addressInfo closes, so
                            // addressType must come before that end tag. If none appears, the
                            // previous type or the initial "" is used as the key.
                            urlType = trimOrEmpty(parser.nextText());
                        } else if (nodeName.equalsIgnoreCase("addressList")) {
                            // 解析到一个 addressList 的 item
                            adds = new ArrayList<String>();
                        } else if (nodeName.equalsIgnoreCase("address")) {
                            // trimOrEmpty turns missing text into "", and blank addresses are
                            // dropped by the break below.
                            String temp = trimOrEmpty(parser.nextText());
                            if (temp == null || temp.equals("")) {
                                break;
                            }
                            if (adds == null) {
                                adds = new ArrayList<String>();
                            }
                            // Each address passes through TextDecoder.decode before being stored.
                            adds.add(TextDecoder.decode(temp));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        nodeName = parser.getName();
                        // When addressInfo closes, the current address list is put under urlType
                        // and adds is cleared, so the next addressInfo starts a new list.
                        // HashMap.put replaces on a repeated key: two addressInfo blocks both
                        // typed "http" leave only the second block's addresses.
                        if (nodeName.equalsIgnoreCase("addressInfo")) {
                            // 解析到一个 addressInfo 的 item
                            if (adds != null) {
                                if (urlMap == null) {
                                    urlMap = new HashMap<String, List<String>>();
                                }
                                urlMap.put(urlType, adds);
                                adds = null;
                            }
                        } else if (nodeName.equalsIgnoreCase("appServiceList")) {
                            // 解析到一个 appServiceList 的 item
                            if (urlMap != null) {
                                // The map is attached when appServiceList closes; the reply is
                                // created here too if no response start tag appeared.
                                if (replyInfo == null) {
                                    replyInfo = new DomainListReplyInfo();
                                }
                                replyInfo.setDomainMap(urlMap);
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return replyInfo;
    }
	public static AreaWeatherInfoReplay parseAreaWeather(String xmlString) throws IOException {
        // Fills a flat AreaWeatherInfoReply from single-value elements. temperature, humidity,
        // windForce, pm25 and aqi are converted with parseIntOrDefault, so "23" becomes 23 and
        // "--" becomes -1. The time, code and name fields stay as trimmed strings.
        if (TextUtils.isEmpty(xmlString)) {
            return null;
        }

        // The reply is created lazily by the first field with a value, so a document with no
        // matching elements returns null.
        AreaWeatherInfoReplay areaWeatherInfoReplay = null;
        ErrorInfo error = null;
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(is, "UTF-8");
            for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = xmlPullParser.getName();
                        if ("errorCode".equalsIgnoreCase(nodeName)) {
                            String value = xmlPullParser.nextText();
                            if (value == null) {
                                value = "";
                            } else {
                                value = value.trim();
                            }
                            if (error == null) {
                                error = new ErrorInfo();
                            }
                            error.setErrorCode(value);
                        } else if ("errorName".equalsIgnoreCase(nodeName)) {
                            // As in parseCallCenter, the description comes from an errorName
                            // element.
                            String value = xmlPullParser.nextText();
                            if (value == null) {
                                value = "";
                            } else {
                                value = value.trim();
                            }
                            if (error == null) {
                                error = new ErrorInfo();
                            }
                            error.setErrorName(value);
                        } else if ("resultCode".equalsIgnoreCase(nodeName)) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (areaWeatherInfoReplay == null) {
                                areaWeatherInfoReplay = new AreaWeatherInfoReplay();
                            }
                            areaWeatherInfoReplay.setReply(parseIntOrDefault(value));
                        } else if ("publishTime".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (areaWeatherInfoReplay == null) {
                                areaWeatherInfoReplay = new AreaWeatherInfoReplay();
                            }
                            areaWeatherInfoReplay.setPublishTime(value);
                        } else if ("temperature".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (areaWeatherInfoReplay == null) {
                                areaWeatherInfoReplay = new AreaWeatherInfoReplay();
                            }
                            // A non-numeric temperature is stored as -1, the same value a real
                            // reading of -1 would give.
                            areaWeatherInfoReplay.setTemperature(parseIntOrDefault(value));
                        } else if ("humidity".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (areaWeatherInfoReplay == null) {
                                areaWeatherInfoReplay = new AreaWeatherInfoReplay();
                            }
                            areaWeatherInfoReplay.setHumidity(parseIntOrDefault(value));
                        } else if ("weatherCode".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (areaWeatherInfoReplay == null) {
                                areaWeatherInfoReplay = new AreaWeatherInfoReplay();
                            }
                            areaWeatherInfoReplay.setWeatherCode(value);
                        } else if ("weatherName".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (areaWeatherInfoReplay == null) {
                                areaWeatherInfoReplay = new AreaWeatherInfoReplay();
                            }
                            areaWeatherInfoReplay.setWeatherName(value);
                        } else if ("windForce".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (areaWeatherInfoReplay == null) {
                                areaWeatherInfoReplay = new AreaWeatherInfoReplay();
                            }
                            areaWeatherInfoReplay.setWindForce(parseIntOrDefault(value));
                        } else if ("windDirectionCode".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (areaWeatherInfoReplay == null) {
                                areaWeatherInfoReplay = new AreaWeatherInfoReplay();
                            }
                            areaWeatherInfoReplay.setWindDirectionCode(value);
                        } else if ("windDirectionName".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (areaWeatherInfoReplay == null) {
                                areaWeatherInfoReplay = new AreaWeatherInfoReplay();
                            }
                            areaWeatherInfoReplay.setWindDirectionName(value);
                        } else if ("aqiPublishTime".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (areaWeatherInfoReplay == null) {
                                areaWeatherInfoReplay = new AreaWeatherInfoReplay();
                            }
                            areaWeatherInfoReplay.setAqiPublishTime(value);
                        } else if ("pm25".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (areaWeatherInfoReplay == null) {
                                areaWeatherInfoReplay = new AreaWeatherInfoReplay();
                            }
                            areaWeatherInfoReplay.setPm25(parseIntOrDefault(value));
                        } else if ("aqi".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (areaWeatherInfoReplay == null) {
                                areaWeatherInfoReplay = new AreaWeatherInfoReplay();
                            }
                            areaWeatherInfoReplay.setAqi(parseIntOrDefault(value));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Error fields are attached only when response closes.
                        if ("response".equalsIgnoreCase(xmlPullParser.getName())) {
                            if (error != null) {
                                if (areaWeatherInfoReplay == null) {
                                    areaWeatherInfoReplay = new AreaWeatherInfoReplay();
                                }
                                areaWeatherInfoReplay.setError(error);
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // A failure is logged, and the partly filled reply, or null, is still returned.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return areaWeatherInfoReplay;
    }
	 //获取某地区天气预报信息
    public static AreaWeatherForecastInfoReply parseAreaWeatherForecast(String xmlString) throws IOException {
        // Builds an AreaWeatherForecastInfoReply with a publish time and a list of
        // WeatherForecastInfo entries, one per weatherForecastInfo element, each carrying day and
        // night temperature, weather and wind values. Unlike parseAreaWeather, every forecast
        // value is kept as a trimmed string rather than parsed to an int.
        if (TextUtils.isEmpty(xmlString)) {
            return null;
        }
        
        AreaWeatherForecastInfoReply reply = null;
        ErrorInfo error = null;
        // The forecast list and the entry being filled live outside the try block and persist
        // across events until their end tags file them away.
        List<WeatherForecastInfo> weatherForecastInfos = null;
        WeatherForecastInfo weatherForecastInfo = null;
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(is, "UTF-8");
            for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = xmlPullParser.getName();
                        if ("errorCode".equalsIgnoreCase(nodeName)) {
                            String value = xmlPullParser.nextText();
                            if (value == null) {
                                value = "";
                            } else {
                                value = value.trim();
                            }
                            if (error == null) {
                                error = new ErrorInfo();
                            }
                            error.setErrorCode(value);
                        } else if ("errorName".equalsIgnoreCase(nodeName)) {
                            String value = xmlPullParser.nextText();
                            if (value == null) {
                                value = "";
                            } else {
                                value = value.trim();
                            }
                            if (error == null) {
                                error = new ErrorInfo();
                            }
                            error.setErrorName(value);
                        } else if ("resultCode".equalsIgnoreCase(nodeName)) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (reply == null) {
                                reply = new AreaWeatherForecastInfoReply();
                            }
                            reply.setReply(parseIntOrDefault(value));
                        } else if ("publishTime".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (reply == null) {
                                reply = new AreaWeatherForecastInfoReply();
                            }
                            reply.setPublishTime(value);
                        } else if ("weatherForecastInfo".equalsIgnoreCase(xmlPullParser.getName())) {
                            // A new entry starts at each weatherForecastInfo start tag, so the
                            // previous entry, already in the list, keeps its values.
                            weatherForecastInfo = new WeatherForecastInfo();
                        } else if ("dayTemperature".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            // Day or night fields seen before any weatherForecastInfo start tag
                            // get an entry created on demand; it joins the list only when a
                            // weatherForecastInfo end tag follows.
                            if (weatherForecastInfo == null) {
                                weatherForecastInfo = new WeatherForecastInfo();
                            }
                            // Temperatures are stored as text, so "18" stays "18" and no -1
                            // fallback applies.
                            weatherForecastInfo.setDayTemperature(value);
                        } else if ("dayWeatherCode".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (weatherForecastInfo == null) {
                                weatherForecastInfo = new WeatherForecastInfo();
                            }
                            weatherForecastInfo.setDayWeatherCode(value);
                        } else if ("dayWeatherName".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (weatherForecastInfo == null) {
                                weatherForecastInfo = new WeatherForecastInfo();
                            }
                            weatherForecastInfo.setDayWeatherName(value);
                        } else if ("dayWindForce".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (weatherForecastInfo == null) {
                                weatherForecastInfo = new WeatherForecastInfo();
                            }
                            weatherForecastInfo.setDayWindForce(value);
                        } else if ("dayWindDirectionCode".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (weatherForecastInfo == null) {
                                weatherForecastInfo = new WeatherForecastInfo();
                            }
                            weatherForecastInfo.setDayWindDirectionCode(value);
                        } else if ("dayWindDirectionName".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (weatherForecastInfo == null) {
                                weatherForecastInfo = new WeatherForecastInfo();
                            }
                            weatherForecastInfo.setDayWindDirectionName(value);
                        } else if ("nightTemperature".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (weatherForecastInfo == null) {
                                weatherForecastInfo = new WeatherForecastInfo();
                            }
                            weatherForecastInfo.setNightTemperature(value);
                        } else if ("nightWeatherCode".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (weatherForecastInfo == null) {
                                weatherForecastInfo = new WeatherForecastInfo();
                            }
                            weatherForecastInfo.setNightWeatherCode(value);
                        } else if ("nightWeatherName".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (weatherForecastInfo == null) {
                                weatherForecastInfo = new WeatherForecastInfo();
                            }
                            weatherForecastInfo.setNightWeatherName(value);
                        } else if ("nightWindForce".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (weatherForecastInfo == null) {
                                weatherForecastInfo = new WeatherForecastInfo();
                            }
                            weatherForecastInfo.setNightWindForce(value);
                        } else if ("nightWindDirectionCode".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (weatherForecastInfo == null) {
                                weatherForecastInfo = new WeatherForecastInfo();
                            }
                            weatherForecastInfo.setNightWindDirectionCode(value);
                        } else if ("nightWindDirectionName".equalsIgnoreCase(xmlPullParser.getName())) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (weatherForecastInfo == null) {
                                weatherForecastInfo = new WeatherForecastInfo();
                            }
                            weatherForecastInfo.setNightWindDirectionName(value);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("response".equalsIgnoreCase(xmlPullParser.getName())) {
                            if (error != null) {
                                if (reply == null) {
                                    reply = new AreaWeatherForecastInfoReply();
                                }
                                reply.setError(error);
                            }
                        } else if ("weatherForecastList".equalsIgnoreCase(xmlPullParser.getName())) {
                            // The list reaches the reply when weatherForecastList closes. Example:
                            // three weatherForecastInfo elements followed by the list end tag
                            // yield a list of three entries in document order.
                            if (weatherForecastInfos != null) {
                                if (reply == null) {
                                    reply = new AreaWeatherForecastInfoReply();
                                }
                                reply.setWeatherForecastList(weatherForecastInfos);
                            }
                        } else if ("weatherForecastInfo".equalsIgnoreCase(xmlPullParser.getName())) {
                            // Entries are appended at their own end tag, before the list end tag,
                            // which is the order the nesting gives.
                            if (weatherForecastInfo != null) {
                                if (weatherForecastInfos == null) {
                                    weatherForecastInfos = new ArrayList<WeatherForecastInfo>();
                                }
                                weatherForecastInfos.add(weatherForecastInfo);
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // A failure leaves whatever was built in place and returns it.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return reply;
    }
	 /**
	 * 解析本地区域信息
	 */
    public static LocalAreaInfoReply parseLocalArea(String xmlString) throws IOException {
        // Builds a LocalAreaInfoReply of system and TV country, province and city plus the device
        // IP. Every field value is trimmed and then passed through TextDecoder.decode before
        // storing. The reply is created by the first field with a value, and errors are attached
        // when response closes.
        if (TextUtils.isEmpty(xmlString)) {
            return null;
        }
        LocalAreaInfoReply localAreaInfoReply = null;
        ErrorInfo error = null;
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(is, "UTF-8");
            for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = xmlPullParser.getName();
                        if ("errorCode".equalsIgnoreCase(nodeName)) {
                            String value = xmlPullParser.nextText();
                            if (value == null) {
                                value = "";
                            } else {
                                value = value.trim();
                            }
                            if (error == null) {
                                error = new ErrorInfo();
                            }
                            error.setErrorCode(value);
                        } else if ("errorName".equalsIgnoreCase(nodeName)) {
                            String value = xmlPullParser.nextText();
                            if (value == null) {
                                value = "";
                            } else {
                                value = value.trim();
                            }
                            if (error == null) {
                                error = new ErrorInfo();
                            }
                            error.setErrorName(value);
                        } else if ("resultCode".equalsIgnoreCase(nodeName)) {
                            String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (localAreaInfoReply == null) {
                                localAreaInfoReply = new LocalAreaInfoReply();
                            }
                            localAreaInfoReply.setReply(parseIntOrDefault(value));
                        } else if ("sysCountry".equalsIgnoreCase(xmlPullParser.getName())) {
                        	String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (localAreaInfoReply == null) {
                            	localAreaInfoReply = new LocalAreaInfoReply();
                            }
                            // Decoding happens after the blank check, so an empty element is
                            // skipped rather than decoded.
                            localAreaInfoReply.setSysCountry(TextDecoder.decode(value));
                        } else if ("sysProvince".equalsIgnoreCase(xmlPullParser.getName())) {
                        	String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (localAreaInfoReply == null) {
                            	localAreaInfoReply = new LocalAreaInfoReply();
                            }
                            localAreaInfoReply.setSysProvince(TextDecoder.decode(value));
                        } else if ("sysCity".equalsIgnoreCase(xmlPullParser.getName())) {
                        	String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (localAreaInfoReply == null) {
                            	localAreaInfoReply = new LocalAreaInfoReply();
                            }
                            localAreaInfoReply.setSysCity(TextDecoder.decode(value));
                        } else if ("tvCountry".equalsIgnoreCase(xmlPullParser.getName())) {
                        	String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (localAreaInfoReply == null) {
                            	localAreaInfoReply = new LocalAreaInfoReply();
                            }
                            localAreaInfoReply.setTvCountry(TextDecoder.decode(value));
                        } else if ("tvProvince".equalsIgnoreCase(xmlPullParser.getName())) {
                        	String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (localAreaInfoReply == null) {
                            	localAreaInfoReply = new LocalAreaInfoReply();
                            }
                            localAreaInfoReply.setTvProvince(TextDecoder.decode(value));
                        } else if ("tvCity".equalsIgnoreCase(xmlPullParser.getName())) {
                        	String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (localAreaInfoReply == null) {
                            	localAreaInfoReply = new LocalAreaInfoReply();
                            }
                            localAreaInfoReply.setTvCity(TextDecoder.decode(value));
                        } else if ("deviceIp".equalsIgnoreCase(xmlPullParser.getName())) {
                        	String value = xmlPullParser.nextText().trim();
                            if (value == null || value.equals("")) {
                                break;
                            }
                            if (localAreaInfoReply == null) {
                            	localAreaInfoReply = new LocalAreaInfoReply();
                            }
                            localAreaInfoReply.setDeviceIp(TextDecoder.decode(value));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("response".equalsIgnoreCase(xmlPullParser.getName())) {
                            if (error != null) {
                                if (localAreaInfoReply == null) {
                                	localAreaInfoReply = new LocalAreaInfoReply();
                                }
                                localAreaInfoReply.setError(error);
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // A failure is logged, and the partial reply, or null, is returned.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return localAreaInfoReply;
    }
     /**
      * Converts a decimal string to an int, returning -1 when Integer.parseInt rejects it. "42"
      * gives 42, and " 42" gives -1 because parseInt does not trim. "3000000000" gives -1 because
      * it overflows int, and null gives -1 because parseInt throws NumberFormatException for null.
      * Callers trim first for this reason.
      */
     private static int parseIntOrDefault(String str) {
        int val = -1;
        try {
            val = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            // ignore
        }
        return val;
    }

    /**
     * Returns "" for null and the trimmed text otherwise, so callers can store the result without
     * a null check.
     */
    private static String trimOrEmpty(String str) {
        return str == null ? "" : str.trim();
    }
	
	/**
	 * For empty input or any parse exception this returns a SignonReplyInfo with reply 1 and error
	 * code "000001" rather than null. For a parsable document it returns the reply created at the
	 * response start tag, which is null only when the document has none of the handled elements.
	 */
	public static SignonReplyInfo parseSignonReply(String xmlString) throws IOException {
        if (TextUtils.isEmpty(xmlString)) {
            // Empty input yields a synthetic failure reply, so callers can read getReply and
            // getError without a null check.
            SignonReplyInfo replyInfo = new SignonReplyInfo();
            ErrorInfo error = new ErrorInfo();
            error.setErrorCode("000001");
            error.setErrorName("xmlString is null");
            replyInfo.setReply(1);
            replyInfo.setError(error);
            return replyInfo;
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();
            // Input is read through a StringReader, so no charset conversion step is needed.
            xmlPullParser.setInput(new StringReader(xmlString));
            SignonReplyInfo replyInfo = null;
            ErrorInfo error = null;
            for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = xmlPullParser.getName();
                        // Every field branch below writes into replyInfo, so response must open
                        // before any of them. A field outside response throws, and the catch
                        // builds the failure reply.
                        if (nodeName.equalsIgnoreCase("response")) {
                            // 解析到一个 response 的 item
                            replyInfo = new SignonReplyInfo();
                        } else if (nodeName.equalsIgnoreCase("resultcode")) {
                            // The reply code is set only for non-empty text. A non-zero code
                            // creates the ErrorInfo that the errorcode and errordesc branches
                            // fill, so those elements need to follow a non-zero resultcode.
                            String str = xmlPullParser.nextText();
                            if (!TextUtils.isEmpty(str)) {
                                replyInfo.setReply(ValueConverter.parseNumber((str)));
                                if (replyInfo.getReply() != 0) {
                                    error = new ErrorInfo();
                                    replyInfo.setError(error);
                                }
                            }
                        } else if (nodeName.equalsIgnoreCase("errorcode")) {
                            error.setErrorCode(xmlPullParser.nextText().trim());
                        } else if (nodeName.equalsIgnoreCase("errordesc")) {
                            error.setErrorName(xmlPullParser.nextText().trim());
                        } else if (nodeName.equalsIgnoreCase("loginName")) {
                            replyInfo.setLoginName(xmlPullParser.nextText().trim());
                        } else if (nodeName.equalsIgnoreCase("subscriberid")) {
                            // subscriberid, customerId and the two expiry fields go through
                            // ValueConverter.parseNumber without trimming here, while loginName,
                            // token and refreshToken are stored as trimmed strings.
                            replyInfo.setSubscriberId(ValueConverter.parseNumber(xmlPullParser.nextText()));
                        } else if (nodeName.equalsIgnoreCase("customerId")) {
                            replyInfo.setCustomerId(ValueConverter.parseNumber(xmlPullParser.nextText()));
                        } else if (nodeName.equalsIgnoreCase("token")) {
                            replyInfo.setToken(xmlPullParser.nextText().trim());
                        } else if (nodeName.equalsIgnoreCase("tokencreatetime")) {
                            // tokencreatetime is the only field converted with
                            // ValueConverter.parseTime.
                            replyInfo.setTokenCreateTime(ValueConverter.parseTime(xmlPullParser.nextText()));
                        } else if (nodeName.equalsIgnoreCase("tokenexpiredtime")) {
                            replyInfo.setTokenExpireTime(ValueConverter.parseNumber(xmlPullParser.nextText()));
                        } else if (nodeName.equalsIgnoreCase("refreshToken")) {
                            replyInfo.setRefreshToken(xmlPullParser.nextText().trim());
                        } else if (nodeName.equalsIgnoreCase("refreshTokenExpiredTime")) {
                            replyInfo.setRefreshTokenExpiredTime(ValueConverter.parseNumber(xmlPullParser.nextText()));
                        }
                        // Only START_TAG events are handled; end tags and text are passed over by
                        // the loop.
                        break;
                }

            }
            return replyInfo;
        } catch (Exception e) {
            // Any exception, including a field written before response or an errorcode without a
            // non-zero resultcode, leads here. The failure reply's error name is the raw input
            // string, so the server text reaches the caller.
            e.printStackTrace();
            SignonReplyInfo replyInfo = new SignonReplyInfo();
            ErrorInfo error = new ErrorInfo();
            error.setErrorCode("000001");
            error.setErrorName(xmlString);
            replyInfo.setReply(1);
            replyInfo.setError(error);
            return replyInfo;
        }
    }
//----------------------------------------------------------------------------------------
	public static DevSerialReply parseDevSerial(String xmlString) throws IOException {
		// Builds a DevSerialReply from resultcode, the error pair and devSerial. Returns null for
		// empty input; a failure is logged and the reply built so far is returned.
		if (TextUtils.isEmpty(xmlString)) {
			return null;
		}
		DevSerialReply reply = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xmlString));
			ErrorInfo error = null;
			for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
				// The switch handles only START_TAG, and with a single case no break is needed.
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					// Every later branch depends on the reply created here, so response must be
					// the enclosing element. Otherwise the exception is caught and the current
					// reply, still null at that point, is returned.
					if (nodeName.equalsIgnoreCase("response")) {
						// 解析到一个 response 的 item
						reply = new DevSerialReply();
					} else if (nodeName.equalsIgnoreCase("resultcode")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							reply.setReply(ValueConverter.parseNumber(str));
							if (reply.getReply() != 0) {
								error = new ErrorInfo();
								reply.setError(error);
							}
						}
					} else if (nodeName.equalsIgnoreCase("errorcode")) {
						// errorcode and errordesc write into the ErrorInfo created by a non-zero
						// resultcode, so they are expected after it.
						error.setErrorCode(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("errordesc")) {
						error.setErrorName(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("devSerial")) {
						// The serial is stored trimmed, with no format check.
						reply.setDevSerial(xmlPullParser.nextText().trim());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reply;
	}

	public static ReplyInfo parseDeviceReply(String xmlString) throws IOException {
		// Reads the same elements as parseDevSerial except devSerial and returns the result as a
		// ReplyInfo. Unlike parseDevSerial, it creates the reply and the ErrorInfo on demand, so
		// errorcode or errordesc can come before resultcode or appear without a response element.
		if (TextUtils.isEmpty(xmlString)) {
			return null;
		}
		// A DevSerialReply is built and handed back through the ReplyInfo return type, so callers
		// see only the base fields.
		DevSerialReply reply = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xmlString));
			ErrorInfo error = null;
			for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if (nodeName.equalsIgnoreCase("response")) {
						// 解析到一个 response 的 item
						reply = new DevSerialReply();
					} else if (nodeName.equalsIgnoreCase("resultcode")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							if (reply == null) {
								reply = new DevSerialReply();
							}
							reply.setReply(ValueConverter.parseNumber(str));
							// A non-zero resultcode always installs a fresh ErrorInfo. If
							// errorcode came earlier, the filled ErrorInfo is replaced by this
							// empty one, so the expected order is resultcode first.
							if (reply.getReply() != 0) {
								error = new ErrorInfo();
								reply.setError(error);
							}
						}
					} else if (nodeName.equalsIgnoreCase("errorcode")) {
						// The ErrorInfo is attached to the reply as soon as it is created rather
						// than at response close, so error fields are kept even if parsing fails
						// later in the document.
						if (error == null) {
							error = new ErrorInfo();
							if (reply == null) {
								reply = new DevSerialReply();
							}
							reply.setError(error);
						}
						error.setErrorCode(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("errordesc")) {
						if (error == null) {
							error = new ErrorInfo();
							if (reply == null) {
								reply = new DevSerialReply();
							}
							reply.setError(error);
						}
						error.setErrorName(xmlPullParser.nextText().trim());
					}
				}
			}
		} catch (Exception e) {
			// A failure is logged, and the reply built so far is returned.
			e.printStackTrace();
		}
		return reply;
	}

	public static CustomerInfo parseCustomerInfo(String xmlString) throws IOException {
		// Builds a CustomerInfo profile from the account elements. Numeric fields go through
		// ValueConverter.parseNumber and date fields through ValueConverter.parseTime, each only
		// when the text is non-empty; text fields are trimmed and stored even when empty. Any
		// exception returns null rather than a partial profile.
		if (TextUtils.isEmpty(xmlString)) {
			return null;
		}
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xmlString));
			CustomerInfo info = null;
			ErrorInfo error = null;
			for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					// All branches write into info, so response must be the first handled element;
					// otherwise the exception path returns null.
					if (nodeName.equalsIgnoreCase("response")) {
						// 解析到一个 response 的 item
						info = new CustomerInfo();
					} else if (nodeName.equalsIgnoreCase("resultcode")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							// A non-zero result creates the ErrorInfo that errorcode and errordesc
							// fill afterwards.
							info.setReply(ValueConverter.parseNumber(str));
							if (info.getReply() != 0) {
								error = new ErrorInfo();
								info.setError(error);
							}
						}
					} else if (nodeName.equalsIgnoreCase("errorcode")) {
						error.setErrorCode(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("errordesc")) {
						error.setErrorName(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("subscriberId")) {
						// Numeric branches check emptiness first, so an empty subscriberId leaves
						// the field unset instead of calling ValueConverter.parseNumber with "".
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							info.setSubscriberId(ValueConverter.parseNumber(str));
						}
					} else if (nodeName.equalsIgnoreCase("serviceNumber")) {
						// String branches trim without an emptiness check, so an empty
						// serviceNumber element stores "".
						info.setServiceNumber(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("mac")) {
						info.setMac(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("deviceCode")) {
						info.setDeviceCode(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("status")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							info.setStatus(ValueConverter.parseNumber(str));
						}
					} else if (nodeName.equalsIgnoreCase("createdTime")) {
						// createdTime, activatedTime, birthday and createdDate are the fields
						// converted with ValueConverter.parseTime.
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							info.setCreatedTime(ValueConverter.parseTime(str));
						}
					} else if (nodeName.equalsIgnoreCase("activatedTime")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							info.setActivatedTime(ValueConverter.parseTime(str));
						}
					} else if (nodeName.equalsIgnoreCase("customerId")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							info.setCustomerId(ValueConverter.parseNumber(str));
						}
					} else if (nodeName.equalsIgnoreCase("loginname")) {
						info.setLoginName(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("devicename")) {
						info.setDeviceName(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("name")) {
						// equalsIgnoreCase compares whole names, so devicename and nickname never
						// reach this branch even though they contain "name".
						info.setName(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("sex")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							info.setSex(ValueConverter.parseNumber(str));
						}
					} else if (nodeName.equalsIgnoreCase("email")) {
						info.setEmail(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("address")) {
						info.setAddress(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("zipcode")) {
						info.setZipCode(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("idtype")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							info.setIdType(ValueConverter.parseNumber(str));
						}
					} else if (nodeName.equalsIgnoreCase("idNumber")) {
						info.setIdNumber(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("phone")) {
						info.setPhone(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("mobilephone")) {
						info.setMobilePhone(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("birthday")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							info.setBirthday(ValueConverter.parseTime(str));
						}
					} else if (nodeName.equalsIgnoreCase("nickname")) {
						info.setNickName(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("customerpicurl")) {
						info.setCustomerPicUrl(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("customerpicid")) {
						info.setCustomerPicId(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("isUseSubPin")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							info.setIsUseSubPin(ValueConverter.parseNumber(str));
						}
					} else if (nodeName.equalsIgnoreCase("clientIp")) {
						info.setClientIp(xmlPullParser.nextText().trim());
					} else if (nodeName.equalsIgnoreCase("createdDate")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							info.setCreatedDate(ValueConverter.parseTime(str));
						}
					} else if (nodeName.equalsIgnoreCase("customerType")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							info.setCustomerType(ValueConverter.parseNumber(str));
						}
					} else if (nodeName.equalsIgnoreCase("customerStatus")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							info.setCustomerStatus(ValueConverter.parseNumber(str));
						}
					} else if (nodeName.equalsIgnoreCase("score")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							info.setScore(ValueConverter.parseNumber(str));
						}
					} else if (nodeName.equalsIgnoreCase("emailChecked")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							info.setEmailChecked(ValueConverter.parseNumber(str));
						}
					} else if (nodeName.equalsIgnoreCase("mobilePhoneChecked")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							info.setMobilePhoneChecked(ValueConverter.parseNumber(str));
						}
					} else if (nodeName.equalsIgnoreCase("registType")) {
						String str = xmlPullParser.nextText();
						if (!TextUtils.isEmpty(str)) {
							info.setRegistType(ValueConverter.parseNumber(str));
						}
					}
				}
			}
			// Returns the profile built from the document, or null if no response start tag
			// appeared.
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception; the partial profile is discarded.
		return null;
	}

	// -----------------------------------------------------------------------------------------------------------------
	// main theme
	// -----------------------------------------------------------------------------------------------------------------
	/**
	 * 主题推荐，获取数据
	 *
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static ThemeRecommendReply parseThemeRecommend(String data) throws IOException {
		// Parses the theme recommendation JSON. Empty input gives null, and any JSONException,
		// such as a missing response object, also gives null. On success the recommends array
		// becomes a list of ResourceInfo, each with its own meta list.
		ThemeRecommendReply themeRecommendReply = null;
		try {
			if (!TextUtils.isEmpty(data)) {
				themeRecommendReply = new ThemeRecommendReply();
				JSONObject baseJson = new JSONObject(data);
				// getJSONObject throws when response is missing or not an object, which sends
				// control to the catch and a null result.
				JSONObject jsonobej2 = baseJson.getJSONObject("response");
				themeRecommendReply.setResultCode(jsonobej2.optInt("resultCode"));
				// The error branch reads the description from "errorDesc" in camel case, and
				// payload fields are skipped entirely when an errorCode is present.
				if (!TextUtils.isEmpty(jsonobej2.optString("errorCode"))) {// 错误域
					ErrorInfo error = new ErrorInfo();
					error.setErrorCode(jsonobej2.optString("errorCode"));
					error.setErrorName(jsonobej2.optString("errorDesc"));
					themeRecommendReply.setError(error);
				} else {
					// optInt and optLong give 0 for missing or non-numeric values, so absent
					// counters and timestamps read as 0.
					themeRecommendReply.setUpdateFlag(jsonobej2.optInt("updateFlag"));
					themeRecommendReply.setLastUpdateTime(jsonobej2.optLong("lastUpdateTime"));
					themeRecommendReply.setResourceType(jsonobej2.optInt("resourceType"));
					themeRecommendReply.setCount(jsonobej2.optInt("count"));
					// optJSONArray returns null when recommends is missing or not an array. The
					// list below is still created and set, so the reply holds an empty list rather
					// than null.
					JSONArray jsonobej3 = jsonobej2.optJSONArray("recommends");
					List<ResourceInfo> ResourceInfos = new ArrayList<ResourceInfo>();
					ResourceInfo resourceInfo;
					if (jsonobej3 != null) {
						// The array length is read once into count for the loop bound.
						for (int i = 0, count = jsonobej3.length(); i < count; i++) {
							// optJSONObject returns null for entries that are not objects, and
							// those are skipped. Example: [{"id":1},"x",{"id":2}] yields two
							// ResourceInfo entries.
							JSONObject jsonobej4 = jsonobej3.optJSONObject(i);
							if (jsonobej4 != null) {
								resourceInfo = new ResourceInfo();
								resourceInfo.setId(jsonobej4.optLong("id"));
								// In recommendations the resource type comes from the item key
								// "type", while the search parser reads "resourceType".
								resourceInfo.setResourceType(jsonobej4.optInt("type"));
								resourceInfo.setFreeFlag(jsonobej4.optInt("freeFlag"));
								resourceInfo.setPrice(jsonobej4.optInt("price"));
								resourceInfo.setPicture(jsonobej4.optString("picture"));
								resourceInfo.setDisplayOrder(jsonobej4.optInt("displayOrder"));
								JSONArray jsonobej5 = jsonobej4.optJSONArray("meta");
								// Each item gets its own meta list, set even when the meta array
								// is missing, so such an item carries an empty meta list.
								List<MetaInfo> MetaInfos = new ArrayList<MetaInfo>();
								MetaInfo metaInfo;
								if (jsonobej5 != null) {
									for (int j = 0, count2 = jsonobej5.length(); j < count2; j++) {
										JSONObject jsonobej6 = jsonobej5.optJSONObject(j);
										if (jsonobej6 != null) {
											metaInfo = new MetaInfo();
											metaInfo.setLanguageId(jsonobej6.optInt("languageId"));
											metaInfo.setName(jsonobej6.optString("name"));
											MetaInfos.add(metaInfo);
										}
									}
								}
								resourceInfo.setMeta(MetaInfos);
								ResourceInfos.add(resourceInfo);
							}
						}
					}
					// The list is set after the loop, in the order the server sent the items.
					themeRecommendReply.setRecommends(ResourceInfos);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return themeRecommendReply;
	}

	/**
	 * 主题排行，获取数据
	 *
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static ThemeRankReply parseThemeRank(String data) throws IOException {
		// Same envelope and item handling as parseThemeRecommend, reading the ranks array instead.
		// Items here carry no type field, so the ResourceInfo resource type is not set.
		ThemeRankReply themeRankReply = null;
		try {
			if (!TextUtils.isEmpty(data)) {
				themeRankReply = new ThemeRankReply();
				JSONObject baseJson = new JSONObject(data);
				JSONObject jsonobej2 = baseJson.getJSONObject("response");
				themeRankReply.setResultCode(jsonobej2.optInt("resultCode"));
				if (!TextUtils.isEmpty(jsonobej2.optString("errorCode"))) {// 错误域
					ErrorInfo error = new ErrorInfo();
					error.setErrorCode(jsonobej2.optString("errorCode"));
					error.setErrorName(jsonobej2.optString("errorDesc"));
					themeRankReply.setError(error);
				} else {
					themeRankReply.setUpdateFlag(jsonobej2.optInt("updateFlag"));
					themeRankReply.setLastUpdateTime(jsonobej2.optLong("lastUpdateTime"));
					themeRankReply.setResourceType(jsonobej2.optInt("resourceType"));
					themeRankReply.setCount(jsonobej2.optInt("count"));
					// A missing ranks array gives an empty list, and each item's displayOrder is
					// copied as the server sent it.
					JSONArray jsonobej3 = jsonobej2.optJSONArray("ranks");
					List<ResourceInfo> ResourceInfos = new ArrayList<ResourceInfo>();
					ResourceInfo resourceInfo;
					if (jsonobej3 != null) {
						for (int i = 0, count = jsonobej3.length(); i < count; i++) {
							JSONObject jsonobej4 = jsonobej3.optJSONObject(i);
							if (jsonobej4 != null) {
								resourceInfo = new ResourceInfo();
								resourceInfo.setId(jsonobej4.optLong("id"));
								resourceInfo.setFreeFlag(jsonobej4.optInt("freeFlag"));
								resourceInfo.setPrice(jsonobej4.optInt("price"));
								resourceInfo.setDisplayOrder(jsonobej4.optInt("displayOrder"));
								resourceInfo.setPicture(jsonobej4.optString("picture"));
								JSONArray jsonobej5 = jsonobej4.optJSONArray("meta");
								List<MetaInfo> MetaInfos = new ArrayList<MetaInfo>();
								MetaInfo metaInfo;
								if (jsonobej5 != null) {
									for (int j = 0, count2 = jsonobej5.length(); j < count2; j++) {
										JSONObject jsonobej6 = jsonobej5.optJSONObject(j);
										if (jsonobej6 != null) {
											metaInfo = new MetaInfo();
											metaInfo.setLanguageId(jsonobej6.optInt("languageId"));
											metaInfo.setName(jsonobej6.optString("name"));
											MetaInfos.add(metaInfo);
										}
									}
								}
								resourceInfo.setMeta(MetaInfos);
								ResourceInfos.add(resourceInfo);
							}
						}
					}
					themeRankReply.setRanks(ResourceInfos);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return themeRankReply;
	}

	/**
	 * 获取指定分类下的资源，获取数据
	 *
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static ThemeResourceReply parseThemeResource(String data) throws IOException {
		// Parses the resources of a category from the resource array; items carry lastModify
		// instead of displayOrder and no type. Errors and malformed JSON are handled as in the
		// other theme parsers.
		ThemeResourceReply themeResourceReply = null;
		try {
			if (!TextUtils.isEmpty(data)) {
				themeResourceReply = new ThemeResourceReply();
				JSONObject baseJson = new JSONObject(data);
				JSONObject jsonobej2 = baseJson.getJSONObject("response");
				themeResourceReply.setResultCode(jsonobej2.optInt("resultCode"));
				if (!TextUtils.isEmpty(jsonobej2.optString("errorCode"))) {// 错误域
					ErrorInfo error = new ErrorInfo();
					error.setErrorCode(jsonobej2.optString("errorCode"));
					error.setErrorName(jsonobej2.optString("errorDesc"));
					themeResourceReply.setError(error);
				} else {
					themeResourceReply.setUpdateFlag(jsonobej2.optInt("updateFlag"));
					themeResourceReply.setLastUpdateTime(jsonobej2.optLong("lastUpdateTime"));
					themeResourceReply.setResourceType(jsonobej2.optInt("resourceType"));
					themeResourceReply.setCount(jsonobej2.optInt("count"));
					JSONArray jsonobej3 = jsonobej2.optJSONArray("resource");
					List<ResourceInfo> ResourceInfos = new ArrayList<ResourceInfo>();
					ResourceInfo resourceInfo;
					if (jsonobej3 != null) {
						for (int i = 0, count = jsonobej3.length(); i < count; i++) {
							JSONObject jsonobej4 = jsonobej3.optJSONObject(i);
							if (jsonobej4 != null) {
								resourceInfo = new ResourceInfo();
								resourceInfo.setId(jsonobej4.optLong("id"));
								resourceInfo.setFreeFlag(jsonobej4.optInt("freeFlag"));
								resourceInfo.setPrice(jsonobej4.optInt("price"));
								// lastModify is read with optLong, so a missing value reads as 0.
								resourceInfo.setLastModify(jsonobej4.optLong("lastModify"));
								resourceInfo.setPicture(jsonobej4.optString("picture"));
								JSONArray jsonobej5 = jsonobej4.optJSONArray("meta");
								List<MetaInfo> MetaInfos = new ArrayList<MetaInfo>();
								MetaInfo metaInfo;
								if (jsonobej5 != null) {
									for (int j = 0, count2 = jsonobej5.length(); j < count2; j++) {
										JSONObject jsonobej6 = jsonobej5.optJSONObject(j);
										if (jsonobej6 != null) {
											metaInfo = new MetaInfo();
											metaInfo.setLanguageId(jsonobej6.optInt("languageId"));
											metaInfo.setName(jsonobej6.optString("name"));
											MetaInfos.add(metaInfo);
										}
									}
								}
								resourceInfo.setMeta(MetaInfos);
								ResourceInfos.add(resourceInfo);
							}
						}
					}
					themeResourceReply.setResourceInfo(ResourceInfos);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return themeResourceReply;
	}

	/**
	 * 获取资源详情，获取数据
	 *
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static ThemeResourceDetailReply parseThemeResourceDetail(String data) throws IOException {
		// Parses one resource's details into a ResourceDetailInfo with picture and meta lists.
		// Unlike the other theme parsers, a JSONException is only logged and the partly filled
		// reply is returned, so a missing detail object yields a reply with its result code set
		// and no detail info.
		ThemeResourceDetailReply themeResourceDetailReply = null;
		try {
			if (!TextUtils.isEmpty(data)) {
				themeResourceDetailReply = new ThemeResourceDetailReply();
				JSONObject baseJson = new JSONObject(data);
				JSONObject jsonobej2 = baseJson.getJSONObject("response");
				themeResourceDetailReply.setResultCode(jsonobej2.optInt("resultCode"));
				if (!TextUtils.isEmpty(jsonobej2.optString("errorCode"))) {// 错误域
					ErrorInfo error = new ErrorInfo();
					error.setErrorCode(jsonobej2.optString("errorCode"));
					error.setErrorName(jsonobej2.optString("errorDesc"));
					themeResourceDetailReply.setError(error);
				} else {
					// getJSONObject throws when detail is absent on the success path, and the
					// catch below then returns the reply without a ResourceDetailInfo.
					JSONObject jsonobej3 = jsonobej2.getJSONObject("detail");
					ResourceDetailInfo resourceDetailInfo = new ResourceDetailInfo();
					resourceDetailInfo.setResourceType(jsonobej3.optInt("resourceType"));
					// The key "resourcetId" is read exactly as spelled, since JSON keys must match
					// exactly.
					resourceDetailInfo.setResourcetId(jsonobej3.optLong("resourcetId"));
					resourceDetailInfo.setFreeFlag(jsonobej3.optInt("freeFlag"));
					resourceDetailInfo.setPrice(jsonobej3.optInt("price"));
					resourceDetailInfo.setIsPurchased(jsonobej3.optInt("isPurchased"));
					resourceDetailInfo.setSize(jsonobej3.optLong("size"));
					resourceDetailInfo.setDesigner(jsonobej3.optString("designer"));
					resourceDetailInfo.setProducer(jsonobej3.optString("producer"));
					resourceDetailInfo.setScore(jsonobej3.optInt("score"));
					resourceDetailInfo.setDownloadTimes(jsonobej3.optInt("downloadTimes"));
					resourceDetailInfo.setVersion(jsonobej3.optString("version"));
					resourceDetailInfo.setLastModify(jsonobej3.optLong("lastModify"));
					resourceDetailInfo.setCustomerscore(jsonobej3.optInt("customerscore"));
					// Each object entry in pictureInfo contributes its picture string; a missing
					// array gives an empty list.
					JSONArray jsonobej5 = jsonobej3.optJSONArray("pictureInfo");
					List<Picture> Pictures = new ArrayList<Picture>();
					Picture picture;
					if (jsonobej5 != null) {
						for (int j = 0, count2 = jsonobej5.length(); j < count2; j++) {
							JSONObject jsonobej6 = jsonobej5.optJSONObject(j);
							if (jsonobej6 != null) {
								picture = new Picture();
								picture.setPicture(jsonobej6.optString("picture"));
								Pictures.add(picture);
							}
						}
					}
					resourceDetailInfo.setPictureInfo(Pictures);
					// The same variable is reused for the meta array. Meta entries here also carry
					// desc, which the list parsers do not read.
					jsonobej5 = jsonobej3.optJSONArray("meta");
					List<MetaInfo> MetaInfos = new ArrayList<MetaInfo>();
					MetaInfo metaInfo;
					if (jsonobej5 != null) {
						for (int j = 0, count2 = jsonobej5.length(); j < count2; j++) {
							JSONObject jsonobej6 = jsonobej5.optJSONObject(j);
							if (jsonobej6 != null) {
								metaInfo = new MetaInfo();
								metaInfo.setLanguageId(jsonobej6.optInt("languageId"));
								metaInfo.setName(jsonobej6.optString("name"));
								metaInfo.setDesc(jsonobej6.optString("desc"));
								MetaInfos.add(metaInfo);
							}
						}
					}
					resourceDetailInfo.setMeta(MetaInfos);
					themeResourceDetailReply.setResourceDetailInfo(resourceDetailInfo);
				}
			}
		} catch (JSONException e) {
			// There is no return null here, so the method returns the reply as far as it was
			// filled.
			e.printStackTrace();
		}
		return themeResourceDetailReply;
	}

	/**
	 * 热词接口,获取数据
	 *
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static ThemeHotWordReply parseThemeHotWord(String data) throws IOException {
		// Parses hot words into a plain list of strings taken from the hotWord key of each object
		// entry.
		ThemeHotWordReply themeHotWordReply = null;
		try {
			if (!TextUtils.isEmpty(data)) {
				themeHotWordReply = new ThemeHotWordReply();
				JSONObject baseJson = new JSONObject(data);
				JSONObject jsonobej2 = baseJson.getJSONObject("response");
				themeHotWordReply.setResultCode(jsonobej2.optInt("resultCode"));
				if (!TextUtils.isEmpty(jsonobej2.optString("errorCode"))) {// 错误域
					ErrorInfo error = new ErrorInfo();
					error.setErrorCode(jsonobej2.optString("errorCode"));
					error.setErrorName(jsonobej2.optString("errorDesc"));
					themeHotWordReply.setError(error);
				} else {
					themeHotWordReply.setUpdateFlag(jsonobej2.optInt("updateFlag"));
					themeHotWordReply.setLastUpdateTime(jsonobej2.optLong("lastUpdateTime"));
					themeHotWordReply.setCount(jsonobej2.optInt("count"));
					// hotWords must be an array of objects; plain string entries are not objects,
					// so optJSONObject returns null and they are skipped.
					JSONArray jsonobej3 = jsonobej2.optJSONArray("hotWords");
					List<String> HModels = new ArrayList<String>();
					if (jsonobej3 != null) {
						for (int i = 0, count = jsonobej3.length(); i < count; i++) {
							JSONObject jsonobej4 = jsonobej3.optJSONObject(i);
							if (jsonobej4 != null) {
								// optString gives "" when hotWord is absent, so an object without
								// it adds an empty string to the list.
								HModels.add(jsonobej4.optString("hotWord"));
							}
						}
					}
					themeHotWordReply.setHotWord(HModels);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return themeHotWordReply;
	}

	/**
	 * 资源搜索,获取数据
	 *
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static ThemeSearchReply parseThemeSearch(String data) throws IOException {
		// Parses search results from the resource array. No update flag or timestamp is read for
		// search.
		ThemeSearchReply themeSearchReply = null;
		try {
			if (!TextUtils.isEmpty(data)) {
				themeSearchReply = new ThemeSearchReply();
				JSONObject baseJson = new JSONObject(data);
				JSONObject jsonobej2 = baseJson.getJSONObject("response");
				themeSearchReply.setResultCode(jsonobej2.optInt("resultCode"));
				if (!TextUtils.isEmpty(jsonobej2.optString("errorCode"))) {// 错误域
					ErrorInfo error = new ErrorInfo();
					error.setErrorCode(jsonobej2.optString("errorCode"));
					error.setErrorName(jsonobej2.optString("errorDesc"));
					themeSearchReply.setError(error);
				} else {
					themeSearchReply.setCount(jsonobej2.optInt("count"));
					// Search results share the resource key with the category listing but also
					// read each item's resourceType and lastModify.
					JSONArray jsonobej3 = jsonobej2.optJSONArray("resource");
					List<ResourceInfo> ResourceInfos = new ArrayList<ResourceInfo>();
					ResourceInfo resourceInfo;
					if (jsonobej3 != null) {
						for (int i = 0, count = jsonobej3.length(); i < count; i++) {
							JSONObject jsonobej4 = jsonobej3.optJSONObject(i);
							if (jsonobej4 != null) {
								resourceInfo = new ResourceInfo();
								resourceInfo.setId(jsonobej4.optLong("id"));
								resourceInfo.setResourceType(jsonobej4.optInt("resourceType"));
								resourceInfo.setFreeFlag(jsonobej4.optInt("freeFlag"));
								resourceInfo.setPrice(jsonobej4.optInt("price"));
								resourceInfo.setLastModify(jsonobej4.optLong("lastModify"));
								resourceInfo.setPicture(jsonobej4.optString("picture"));
								JSONArray jsonobej5 = jsonobej4.optJSONArray("meta");
								List<MetaInfo> MetaInfos = new ArrayList<MetaInfo>();
								MetaInfo metaInfo;
								if (jsonobej5 != null) {
									for (int j = 0, count2 = jsonobej5.length(); j < count2; j++) {
										JSONObject jsonobej6 = jsonobej5.optJSONObject(j);
										if (jsonobej6 != null) {
											metaInfo = new MetaInfo();
											metaInfo.setLanguageId(jsonobej6.optInt("languageId"));
											metaInfo.setName(jsonobej6.optString("name"));
											MetaInfos.add(metaInfo);
										}
									}
								}
								resourceInfo.setMeta(MetaInfos);
								ResourceInfos.add(resourceInfo);
							}
						}
					}
					themeSearchReply.setResource(ResourceInfos);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return themeSearchReply;
	}

	/**
	 * 订单列表,获取数据
	 *
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static ThemeOrderReply parseThemeOrder(String data) throws IOException {
		// Parses the order list into OrderInfo entries carrying both the list price and the
		// orderPrice, plus a meta list per entry.
		ThemeOrderReply themeOrderReply = null;
		try {
			if (!TextUtils.isEmpty(data)) {
				themeOrderReply = new ThemeOrderReply();
				JSONObject baseJson = new JSONObject(data);
				JSONObject jsonobej2 = baseJson.getJSONObject("response");
				themeOrderReply.setResultCode(jsonobej2.optInt("resultCode"));
				if (!TextUtils.isEmpty(jsonobej2.optString("errorCode"))) {// 错误域
					ErrorInfo error = new ErrorInfo();
					error.setErrorCode(jsonobej2.optString("errorCode"));
					error.setErrorName(jsonobej2.optString("errorDesc"));
					themeOrderReply.setError(error);
				} else {
					themeOrderReply.setCount(jsonobej2.optInt("count"));
					// A missing orderList still yields an empty list on the reply.
					JSONArray jsonobej3 = jsonobej2.optJSONArray("orderList");
					List<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
					OrderInfo orderInfo;
					if (jsonobej3 != null) {
						for (int i = 0, count = jsonobej3.length(); i < count; i++) {
							JSONObject jsonobej4 = jsonobej3.optJSONObject(i);
							if (jsonobej4 != null) {
								orderInfo = new OrderInfo();
								// The order id is read with optInt, whereas the resource ids in
								// the other parsers use optLong.
								orderInfo.setId(jsonobej4.optInt("id"));
								orderInfo.setResourceType(jsonobej4.optInt("resourceType"));
								orderInfo.setFreeFlag(jsonobej4.optInt("freeFlag"));
								orderInfo.setPrice(jsonobej4.optInt("price"));
								orderInfo.setOrderPrice(jsonobej4.optInt("orderPrice"));
								orderInfo.setLastModify(jsonobej4.optLong("lastModify"));
								orderInfo.setPicture(jsonobej4.optString("picture"));
								JSONArray jsonobej5 = jsonobej4.optJSONArray("meta");
								List<MetaInfo> MetaInfos = new ArrayList<MetaInfo>();
								MetaInfo metaInfo;
								if (jsonobej5 != null) {
									for (int j = 0, count2 = jsonobej5.length(); j < count2; j++) {
										JSONObject jsonobej6 = jsonobej5.optJSONObject(j);
										if (jsonobej6 != null) {
											metaInfo = new MetaInfo();
											metaInfo.setLanguageId(jsonobej6.optInt("languageId"));
											metaInfo.setName(jsonobej6.optString("name"));
											MetaInfos.add(metaInfo);
										}
									}
								}
								orderInfo.setMeta(MetaInfos);
								orderInfos.add(orderInfo);
							}
						}
					}
					themeOrderReply.setOrderList(orderInfos);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return themeOrderReply;
	}

	/**
	 * 资源下载,获取数据
	 *
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static ThemeDownloadReply parseThemeDownload(String data) throws IOException {
		// Accepts two reply shapes. A top-level non-empty descriptor string counts as success:
		// result code 0, and the descriptor becomes the final URL. Otherwise the usual response
		// envelope supplies the result code and error, with no payload.
		ThemeDownloadReply themeDownloadReply = null;
		try {
			if (!TextUtils.isEmpty(data)) {
				themeDownloadReply = new ThemeDownloadReply();
				JSONObject baseJson = new JSONObject(data);
				// Checked first, so a reply carrying both descriptor and response is treated as
				// success and response is not read.
				if (!TextUtils.isEmpty(baseJson.optString("descriptor"))) {
					themeDownloadReply.setResultCode(0);
					themeDownloadReply.setFinalUrl(baseJson.optString("descriptor"));
				} else {
					// Without a descriptor, response is required; its absence throws and the
					// method returns null.
					JSONObject jsonobej2 = baseJson.getJSONObject("response");
					themeDownloadReply.setResultCode(jsonobej2.optInt("resultCode"));
					if (!TextUtils.isEmpty(jsonobej2.optString("errorCode"))) {// 错误域
						ErrorInfo error = new ErrorInfo();
						error.setErrorCode(jsonobej2.optString("errorCode"));
						error.setErrorName(jsonobej2.optString("errorDesc"));
						themeDownloadReply.setError(error);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return themeDownloadReply;
	}

	/**
	 * 评分,获取数据
	 *
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static ThemeScoreReply parseThemeScore(String data) throws IOException {
		// Reads only resultCode and the optional error pair; a successful reply carries no other
		// data.
		ThemeScoreReply themeScoreReply = null;
		try {
			if (!TextUtils.isEmpty(data)) {
				themeScoreReply = new ThemeScoreReply();
				JSONObject baseJson = new JSONObject(data);
				JSONObject jsonobej2 = baseJson.getJSONObject("response");
				themeScoreReply.setResultCode(jsonobej2.optInt("resultCode"));
				if (!TextUtils.isEmpty(jsonobej2.optString("errorCode"))) {// 错误域
					ErrorInfo error = new ErrorInfo();
					error.setErrorCode(jsonobej2.optString("errorCode"));
					error.setErrorName(jsonobej2.optString("errorDesc"));
					themeScoreReply.setError(error);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return themeScoreReply;
	}

	/**
	 * 获取评论,获取数据
	 *
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static ThemeCommentReply parseThemeComment(String data) throws IOException {
		// Parses comments into Comment objects, each holding only the comment text, plus count,
		// update flag and timestamp.
		ThemeCommentReply themeCommentReply = null;
		try {
			if (!TextUtils.isEmpty(data)) {
				themeCommentReply = new ThemeCommentReply();
				JSONObject baseJson = new JSONObject(data);
				JSONObject jsonobej2 = baseJson.getJSONObject("response");
				themeCommentReply.setResultCode(jsonobej2.optInt("resultCode"));
				if (!TextUtils.isEmpty(jsonobej2.optString("errorCode"))) {// 错误域
					ErrorInfo error = new ErrorInfo();
					error.setErrorCode(jsonobej2.optString("errorCode"));
					error.setErrorName(jsonobej2.optString("errorDesc"));
					themeCommentReply.setError(error);
				}else{
					themeCommentReply.setCount(jsonobej2.optInt("count"));
					themeCommentReply.setUpdateFlag(jsonobej2.optInt("updateFlag"));
					themeCommentReply.setLastUpdateTime(jsonobej2.optLong("lastUpdateTime"));
					// A missing comments array leaves an empty comment list on the reply, not
					// null.
					JSONArray jsonobej3 = jsonobej2.optJSONArray("comments");
					List<Comment> commentInfos = new ArrayList<Comment>();
					Comment comment;
					if (jsonobej3 != null) {
						for (int i = 0, count = jsonobej3.length(); i < count; i++) {
							JSONObject jsonobej4 = jsonobej3.optJSONObject(i);
							if (jsonobej4 != null) {
								comment = new Comment();
								comment.setComment(jsonobej4.optString("comment"));
								commentInfos.add(comment);
							}
						}
					}
					themeCommentReply.setComments(commentInfos);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return themeCommentReply;
	}

	/**
	 * 主题购买,获取数据
	 *
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static ThemeOrderCommitReply parseThemeOrderCommit(String data) throws IOException {
		// Parses an order submission reply. On success it copies the goods description and name,
		// notify URL, order number and total fee, all as strings, with "" for missing keys.
		ThemeOrderCommitReply themeOrderCommitReply = null;
		try {
			if (!TextUtils.isEmpty(data)) {
				themeOrderCommitReply = new ThemeOrderCommitReply();
				JSONObject baseJson = new JSONObject(data);
				JSONObject jsonobej2 = baseJson.getJSONObject("response");
				themeOrderCommitReply.setResultCode(jsonobej2.optInt("resultCode"));
				if (!TextUtils.isEmpty(jsonobej2.optString("errorCode"))) {// 错误域
					ErrorInfo error = new ErrorInfo();
					error.setErrorCode(jsonobej2.optString("errorCode"));
					error.setErrorName(jsonobej2.optString("errorDesc"));
					themeOrderCommitReply.setError(error);
				}else{
					themeOrderCommitReply.setGoodsDesc(jsonobej2.optString("goodsDesc"));
					themeOrderCommitReply.setGoodsName(jsonobej2.optString("goodsName"));
					themeOrderCommitReply.setNotifyUrl(jsonobej2.optString("notifyUrl"));
					themeOrderCommitReply.setOrdersn(jsonobej2.optString("ordersn"));
					// totalFee stays a string and is not converted to a number.
					themeOrderCommitReply.setTotalFee(jsonobej2.optString("totalFee"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return themeOrderCommitReply;
	}

	// -----------------------------------------------------------------------------------------------------------------
	// other
	// -----------------------------------------------------------------------------------------------------------------
	/**
	 * 拉标接口,获取数据
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static MobilebrowserLableReplay parseMobileBrowserLabel(String data) throws IOException {
		// Parses the label reply's objectInfos array into ObjectInfo entries, each with id,
		// display order, type, URL and a meta list whose entries also carry a picture.
		MobilebrowserLableReplay mobileBrowserLableReplay = null;
		try {
			if (!TextUtils.isEmpty(data)) {
				mobileBrowserLableReplay = new MobilebrowserLableReplay();
				JSONObject baseJson = new JSONObject(data);
				JSONObject jsonobej2 = baseJson.getJSONObject("response");
				mobileBrowserLableReplay.setResultCode(jsonobej2.optInt("resultCode"));
				if (!TextUtils.isEmpty(jsonobej2.optString("errorCode"))) {// 错误域
					ErrorInfo error = new ErrorInfo();
					error.setErrorCode(jsonobej2.optString("errorCode"));
					error.setErrorName(jsonobej2.optString("errorDesc"));
					mobileBrowserLableReplay.setError(error);
				} else {
					mobileBrowserLableReplay.setCount(jsonobej2.optInt("count"));
					mobileBrowserLableReplay.setUpdateFlag(jsonobej2.optInt("updateFlag"));
					mobileBrowserLableReplay.setLastUpdateTime(jsonobej2.optLong("lastUpdateTime"));
					// A missing objectInfos array gives an empty list on the reply.
					JSONArray jsonobej3 = jsonobej2.optJSONArray("objectInfos");
					List<ObjectInfo> objectInfos = new ArrayList<ObjectInfo>();
					ObjectInfo objectInfo;
					if (jsonobej3 != null) {
						for (int i = 0, count = jsonobej3.length(); i < count; i++) {
							JSONObject jsonobej4 = jsonobej3.optJSONObject(i);
							if (jsonobej4 != null) {
								objectInfo = new ObjectInfo();
								objectInfo.setId(jsonobej4.optLong("id"));
								objectInfo.setDisplayOrder(jsonobej4.optInt("displayOrder"));
								objectInfo.setType(jsonobej4.optInt("type"));
								objectInfo.setUrl(jsonobej4.optString("url"));
								JSONArray jsonobej5 = jsonobej4.optJSONArray("meta");
								List<MetaInfo> MetaInfos = new ArrayList<MetaInfo>();
								MetaInfo metaInfo;
								if (jsonobej5 != null) {
									for (int j = 0, count2 = jsonobej5.length(); j < count2; j++) {
										JSONObject jsonobej6 = jsonobej5.optJSONObject(j);
										if (jsonobej6 != null) {
											metaInfo = new MetaInfo();
											metaInfo.setLanguageId(jsonobej6.optInt("languageId"));
											metaInfo.setName(jsonobej6.optString("name"));
											// Meta entries here read picture, which the theme list
											// parsers do not.
											metaInfo.setPicture(jsonobej6.optString("picture"));
											MetaInfos.add(metaInfo);
										}
									}
								}
								objectInfo.setMeta(MetaInfos);
								objectInfos.add(objectInfo);
							}
						}
					}
					mobileBrowserLableReplay.setObjectInfos(objectInfos);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return mobileBrowserLableReplay;
	}

	/**
	 * 获取主题推荐更多专题，获取数据
	 * 
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static ThemeTopicReply parseThemeTopic(String data) throws IOException {
		// Parses the topic contents array into ResourceInfo entries, plus count, update flag,
		// timestamp and topicType.
		ThemeTopicReply themeTopicReply = null;
		try {
			if (!TextUtils.isEmpty(data)) {
				themeTopicReply = new ThemeTopicReply();
				JSONObject baseJson = new JSONObject(data);
				JSONObject jsonobej2 = baseJson.getJSONObject("response");
				themeTopicReply.setResultCode(jsonobej2.optInt("resultCode"));
				if (!TextUtils.isEmpty(jsonobej2.optString("errorCode"))) {// 错误域
					ErrorInfo error = new ErrorInfo();
					error.setErrorCode(jsonobej2.optString("errorCode"));
					error.setErrorName(jsonobej2.optString("errorDesc"));
					themeTopicReply.setError(error);
				} else {
					themeTopicReply.setCount(jsonobej2.optInt("count"));
					themeTopicReply.setUpdateFlag(jsonobej2.optInt("updateFlag"));
					themeTopicReply.setLastUpdateTime(jsonobej2.optLong("lastUpdateTime"));
					// topicType is read only in this parser.
					themeTopicReply.setTopicType(jsonobej2.optInt("topicType"));
					JSONArray jsonobej3 = jsonobej2.optJSONArray("contents");
					List<ResourceInfo> ResourceInfos = new ArrayList<ResourceInfo>();
					ResourceInfo resourceInfo;
					if (jsonobej3 != null) {
						for (int i = 0, count = jsonobej3.length(); i < count; i++) {
							JSONObject jsonobej4 = jsonobej3.optJSONObject(i);
							if (jsonobej4 != null) {
								resourceInfo = new ResourceInfo();
								resourceInfo.setId(jsonobej4.optLong("id"));
								resourceInfo.setResourceType(jsonobej4.optInt("type"));
								resourceInfo.setFreeFlag(jsonobej4.optInt("freeFlag"));
								resourceInfo.setPrice(jsonobej4.optInt("price"));
								resourceInfo.setPicture(jsonobej4.optString("picture"));
								JSONArray jsonobej5 = jsonobej4.optJSONArray("meta");
								MetaInfo metaInfo;
								// Unlike the other list parsers, setMeta is called only when the
								// meta array exists, so a missing meta array leaves the
								// ResourceInfo meta at whatever the bean starts with.
								if (jsonobej5 != null) {
									List<MetaInfo> MetaInfos = new ArrayList<MetaInfo>();
									for (int j = 0, count2 = jsonobej5.length(); j < count2; j++) {
										JSONObject jsonobej6 = jsonobej5.optJSONObject(j);
										if (jsonobej6 != null) {
											metaInfo = new MetaInfo();
											metaInfo.setLanguageId(jsonobej6.optInt("languageId"));
											metaInfo.setName(jsonobej6.optString("name"));
											MetaInfos.add(metaInfo);
										}
									}
									resourceInfo.setMeta(MetaInfos);
								}
								// displayOrder is set after meta, for every item.
								resourceInfo.setDisplayOrder(jsonobej4.optInt("displayOrder"));
								ResourceInfos.add(resourceInfo);
							}
						}
					}
					themeTopicReply.setContentInfoList(ResourceInfos);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return themeTopicReply;
	}

	
	/**
	 * 基类，获取数据
	 * 
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static ThemeBaseReply parseThemeBase(String data) throws IOException {
		// Generic reply: the result code, then either the error pair or desc. The description key
		// is lower-case "errordesc", matching parseReply rather than the other theme parsers.
		ThemeBaseReply themeBaseReply = null;
		try {
			if (!TextUtils.isEmpty(data)) {
				themeBaseReply = new ThemeBaseReply();
				JSONObject baseJson = new JSONObject(data);
				JSONObject jsonobej2 = baseJson.getJSONObject("response");
				themeBaseReply.setResultCode(jsonobej2.optInt("resultCode"));
				if (!TextUtils.isEmpty(jsonobej2.optString("errorCode"))) {// 错误域
					ErrorInfo error = new ErrorInfo();
					error.setErrorCode(jsonobej2.optString("errorCode"));
					error.setErrorName(jsonobej2.optString("errordesc"));
					themeBaseReply.setError(error);
				} else {
					// desc is read only when no errorCode is present.
					themeBaseReply.setDesc(jsonobej2.optString("desc"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return themeBaseReply;
	}

	
	
	/**
	 * Turns a hex string into bytes, two digits per byte, padding an odd-length input with a
	 * leading "0". Example: "1A3" becomes "01A3" and then {0x01, (byte) 0xA3}, that is {1, -93}.
	 * An empty string gives an empty array. A null string throws NullPointerException, and a
	 * non-hex digit makes Byte.decode throw NumberFormatException; neither is caught here.
	 */
	public static byte[] hexStringToBytes(String hexString) {
        // hexString的长度对2取整，作为bytes的长度
        int len = hexString.length();
        int index = 0;

        // Padding at the front keeps the low digits aligned: "ABC" is read as 0x0ABC, giving
        // {0x0A, 0xBC}.
        if (len % 2 != 0) {
            hexString = "0" + hexString;
        }
        len = hexString.length();
        // After padding the length is even, so halving it gives the exact byte count.
        len = len / 2;
        byte[] bytes = new byte[len];
        String byteString;
        for (int j = 0; j < len; j++) {
            byteString = hexString.substring(index, index + 2);
            // Byte.decode on "0x" plus one digit returns 0 to 15, accepting either letter case.
            // Because << binds tighter than ^, the high digit is shifted into bits 4 to 7 and then
            // XORed with the low digit in bits 0 to 3. The bits do not overlap, so XOR acts as OR:
            // "A3" gives 160 ^ 3 = 163, which the byte cast stores as -93.
            bytes[j] = (byte) (Byte.decode("0x" + byteString.substring(0, 1))
                    .byteValue() << 4 ^ Byte
                    .decode("0x" + byteString.substring(1, 2)).byteValue());
            // index advances by two so each iteration reads the next digit pair.
            index += 2;
        }

        return bytes;
    }
  
	
	/**
	 * Reads the stored device code from the private "thirdDeviceCode" preferences file and returns
	 * "" if none has been saved.
	 */
	public static String getThirdDeviceCode(Context context) {
		return context.getSharedPreferences( "thirdDeviceCode", Context.MODE_PRIVATE).getString("thirdDeviceCode", "");
	}
	
	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background, so a
	 * following get in the same process sees the new value.
	 */
	public static void setThirdDeviceCode(Context context, String deviceCode) {
		context.getSharedPreferences("thirdDeviceCode",Context.MODE_PRIVATE).edit().putString("thirdDeviceCode", deviceCode).apply();
	}
	
	/**
	 * The MAC is kept in its own "mac" preferences file; "" means none is stored.
	 */
	public static String getMac(Context context){
		return context.getSharedPreferences("mac",Context.MODE_PRIVATE).getString("mac", "");
	}
	
	public static void setMac(Context context,String mac){
		context.getSharedPreferences( "mac", Context.MODE_PRIVATE).edit().putString("mac",mac).apply();
	}
	
	/**
	 * Shares the "thirdDeviceCode" file with the device code but uses the separate key
	 * his_deviceid, so the two values do not overwrite each other.
	 */
	public static String getHisDeviceId(Context context) {
		return context.getSharedPreferences( "thirdDeviceCode", Context.MODE_PRIVATE).getString("his_deviceid", "");
	}
	
	public static void setHisDeviceId(Context context, String deviceid) {
		context.getSharedPreferences("thirdDeviceCode",Context.MODE_PRIVATE).edit().putString("his_deviceid", deviceid).apply();
	}
	
	/**
	 * Key for the generated identifier, stored in the "thirdDeviceCode" preferences file next to
	 * the device codes.
	 */
	private static final String KEY_UUID = "KEY_UUID";
	/**
	 * Returns a stable per-install identifier: the first call generates and saves it, and later
	 * calls read it back. Clearing the app's data removes the stored value, so the next call
	 * generates a new one.
	 */
	public static String getOrCreateUuid(Context context) {
		String uuid = context.getSharedPreferences( "thirdDeviceCode", Context.MODE_PRIVATE).getString(KEY_UUID, "");
		if (TextUtils.isEmpty(uuid)) {
			// A random UUID's string form is 36 characters with four dashes; removing them leaves
			// 32 lowercase hex digits.
			uuid = UUID.randomUUID().toString().replaceAll("-", "");
			// Saved with apply, so later calls see the value at once even before the disk write
			// finishes.
			context.getSharedPreferences("thirdDeviceCode",Context.MODE_PRIVATE).edit().putString(KEY_UUID, uuid).apply();
		}
		return uuid;
	}
}
