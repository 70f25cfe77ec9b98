/*
 * Formats dates and elapsed-time labels, encodes and trims strings, parses JSON and integers with
 * fallbacks, and tracks refresh times. The refresh helpers share one private SharedPreferences
 * file, "refresh_time_sp", which maps a key to a millisecond stamp. updateRefreshTime writes that
 * stamp, isNeedRefresh and its wrappers compare it with the clock, getRefreshTimeStr turns it into
 * a label through getDateForRefresh, and clearRefreshTime removes it. Parse failures mostly end in
 * a fallback value rather than an exception.
 */
package com.lorrefen.util.string;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {
	
	/**
	 * One minute in milliseconds; isNeedRefresh multiplies it by a count of minutes.
	 */
	private static final long MIN = 1000 * 60;
	
	public static String getCurrnetDate(String format){
		// Uses the default locale, so the digits and month names follow the device.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date()).toString();
	}
	public static String getDateFromString(String timeString){
		try {
			// Text such as "2024-05-01" splits into three parts and is returned as it is; a null
			// input throws here, is caught, and fails again below, which gives "".
			String[] sArray = timeString.split("-");
			if(sArray.length == 3){
				return timeString;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Ten digits are taken as seconds and padded to milliseconds, e.g. "1000000000"
			// becomes 1000000000000 ms.
			if(timeString.length() == 10){
				timeString += "000";
			}
			Timestamp timeStamp = new Timestamp(Long.parseLong(timeString));  
			timeString = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeStamp.getTime()));
		}  catch (Exception e) {
			e.printStackTrace();
			timeString = "";
		}
		return timeString;
	}
	
	/** 取得"yyyy-MM-dd"*/
	public static String getYMDFromDate(String timeString){
		// Keeps the part before the first space, e.g. "2020-03-04 10:11:12" gives "2020-03-04".
		return (timeString != null && !TextUtils.isEmpty(timeString)) ? timeString.split(" ")[0].toString() : "";
	}
	
	/** 取得"yyyy"*/
	public static String getYearFromDate(String timeString){
		// Takes the first dash-separated part of the date portion, e.g. "2020-03-04 10:11:12"
		// gives "2020".
		return (timeString != null && !TextUtils.isEmpty(timeString)) ? timeString.split(" ")[0].toString().split("-")[0] : "";
	}
	
	public static float getPercent(int itemNum , long allVoteNum){
		// Rounded to two decimals via text, e.g. 1 of 3 gives 0.33; a zero total gives NaN or
		// Infinity, which come back as such. The text uses '.' and the words parseFloat reads,
		// whatever the device locale.
		float p = (float)itemNum / (float)allVoteNum;
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		symbols.setInfinity("Infinity");
		symbols.setNaN("NaN");
        DecimalFormat df = new DecimalFormat("0.00", symbols);
        return Float.parseFloat(df.format(p));
	}
	
	public static String getHourMinute(Date date){
		String fomat = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat dfs = new SimpleDateFormat(fomat);
		String rst = dfs.format(date);
		// In "yyyy-MM-dd HH:mm:ss" "HH:mm" sits at index 11 to 16, e.g. "14:35".
		return rst.substring(11, 16);
	}
	
	/**获取时间的时*/
	public static String getHour(Date date){
		String fomat = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat dfs = new SimpleDateFormat(fomat);
		String rst = dfs.format(date);
		// Chars 11 to 13 of "yyyy-MM-dd HH:mm:ss" are the two hour digits.
		return rst.substring(11, 13);
	}
	
	/**获取时间的年月日*/
	public static String getYMD(Date date){
		String fomat = "yyyy-MM-dd";
		SimpleDateFormat dfs = new SimpleDateFormat(fomat);
		return dfs.format(date);
	}
	
	public static String getDateForRefresh(long refreshTime) {
		String date = "";
		try {
			Date begin = new Date(refreshTime);
			Date end = new Date();
			
			// Example: a stamp 9000 s old gives day 0, hour 2, minute 30, so the label is "2小时前"
			// followed by "更新".
			long between = (end.getTime() - begin.getTime()) / 1000;// 除以1000是为了转换成秒
			long day = between / (24 * 3600);
			long hour = between % (24 * 3600) / 3600;
			long minute = between % 3600 / 60;
			long second = between % 60 / 60;
			
			// A stamp in the future gives a negative minute, so it falls to the "1分钟前" branch.
			if (day >= 1) {
				// 日期显示
				date = (new SimpleDateFormat("MM月dd日")).format(begin);
			} else if (hour > 0 && day == 0) {
				date = (hour + "小时前");
			} else if (minute > 0 && hour == 0 && day == 0) {
				date = (minute + "分钟前");
			} else {
				date = ("1分钟前");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If formatting threw, date stays empty and "" is returned without the suffix.
		return !TextUtils.isEmpty(date) ? (date + "更新") : "";
	}
	
	public static String getDate(String date){
		
		if(date == null || "".equals(date))return "";
		
		final String fomat = "yyyy-MM-dd HH:mm:ss";
		
		try {
			SimpleDateFormat dfs = new SimpleDateFormat(fomat);
			// Both ends are parsed with the same pattern, so the current time is cut to whole
			// seconds before the difference is taken.
			Date begin = dfs.parse(date);
			Date end = dfs.parse(getCurrnetDate(fomat));
			long between = (end.getTime() - begin.getTime()) / 1000;// 除以1000是为了转换成秒
			long day = between / (24 * 3600);
			long hour = between % (24 * 3600) / 3600;
			long minute = between % 3600 / 60;
			long second = between % 60 / 60;
			
			if (day >= 1) {
				// 日期显示
				date = (new SimpleDateFormat("yyyy-MM-dd")).format(begin);
			} else if (hour > 0 && day == 0) {
				date = (hour + "小时前");
			} else if (minute > 0 && hour == 0 && day == 0) {
				date = (minute + "分钟前");
			} else {
				date = ("1分钟前");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	public static String getDate(String date , String format){
		try {
			SimpleDateFormat dfs = new SimpleDateFormat(format);
			Date begin = dfs.parse(date);
			// If the format has no time fields, the current time is parsed as midnight, so the
			// difference comes out in whole days.
			Date end = dfs.parse(getCurrnetDate(format));
			long between = (end.getTime() - begin.getTime()) / 1000;// 除以1000是为了转换成秒
			long day = between / (24 * 3600);
			long hour = between % (24 * 3600) / 3600;
			long minute = between % 3600 / 60;
			// Unlike the one-argument getDate, the seconds are kept here, e.g. 45 s gives "45秒前".
			long second = between % 60;
			
			if (day >= 1) {
				// 日期显示
				date = (new SimpleDateFormat("yyyy-MM-dd")).format(begin);
			} else if (hour > 0 && day == 0) {
				date = (hour + "小时前");
			} else if (minute > 0 && hour == 0 && day == 0) {
				date = (minute + "分钟前");
			} else if (second > 0 && minute == 0 && hour == 0 && day == 0) {
				date = (second + "秒前");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * 比较日期大小
	 * @param endDate
	 * @param beginDate
	 * @return
	 */
	public static boolean compareDate(String endDate , String beginDate){
		final String fomat = "yyyy-MM-dd HH:mm:ss";
		
		try {
			SimpleDateFormat dfs = new SimpleDateFormat(fomat);
			Date begin = dfs.parse(beginDate);
			Date end = dfs.parse(endDate);
			// True only when end is strictly later; equal times or a parse failure give false.
			if((end.getTime() - begin.getTime()) > 0){
				return true;
			}else {
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	public static String URLEncode(String str) {
		String s = "";
		try {
			// URLEncoder does form encoding, so a space becomes '+'. Null gives "", and an
			// encoding failure also leaves "".
			s = ((str == null) ? "" : URLEncoder.encode(str, "utf-8"));
		} catch (Exception e) {
		}
		return s;
	}
	
	public static String replaceEnter(String str){
		// Removes single quotes and turns each newline into a space; the input must not be null.
		str = str.replace("'", "");
		str  = str.replace('\n', ' ');
		return str;
	}
	
	public static String valideEventParam(String param){
		if(param != null){
			// Input longer than 64 chars is cut to its first 63 before cleaning; null becomes
			// "nodefine".
			if(param.length()>64){
				param = param.substring(0, 63);
			}
			
			return replaceEnter(param);
			
		}
		return "nodefine";

	}
	
	public static boolean isNeedRefresh(Context context , String key , int min){
		if(!TextUtils.isEmpty(key)){
			SharedPreferences sp = context.getSharedPreferences("refresh_time_sp", Context.MODE_PRIVATE);
			long lastRefreshTime = sp.getLong(key, -1);
			// A stored -1 means the key was never saved. Otherwise the minute count is scaled to
			// ms, e.g. 60 minutes needs 3600000 ms since the last stamp.
			if(lastRefreshTime == -1 || (System.currentTimeMillis() - lastRefreshTime >= min * MIN)){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	
	public static boolean isNeedRefresh(Context context , String key){
		return isNeedRefresh(context, key, 60);
	}
	
	/**
	 * 是否需要觸發離線下載
	 * @param context
	 * @return
	 */
	public static boolean isNeedOfflineDownload(Context context){
		// Shares the "autoDownTime" stamp with isTipsAfterOfflineDownload, which uses a 2-hour
		// window, so one updateRefreshTime on that key resets both checks.
		return isNeedRefresh(context, "autoDownTime", 12 * 60);//半天(12小时)
	}
	
	/**
	 * 是否需要點選離線下載後提示
	 * @param context
	 * @return
	 */
	public static boolean isTipsAfterOfflineDownload(Context context){
		return isNeedRefresh(context, "autoDownTime", 2 * 60);//2小时
	}
	
	/**
	 * 清楚離線下載時間
	 * @param context
	 */
	public static void clearOfflineDownloadRefreshTime(Context context){
		clearRefreshTime(context, "autoDownTime");
	}
	
	public static void updateRefreshTime(Context context , String key){
		if(!TextUtils.isEmpty(key)){
			SharedPreferences sp = context.getSharedPreferences("refresh_time_sp", Context.MODE_PRIVATE);
			// commit() writes the stamp synchronously before returning.
			sp.edit().putLong(key, System.currentTimeMillis()).commit();
		}
	}
	
	public static String getRefreshTimeStr(Context context , String key){
		if(TextUtils.isEmpty(key)){
			return "";
		}else{
			SharedPreferences sp = context.getSharedPreferences("refresh_time_sp", Context.MODE_PRIVATE);
			long lastRefresh = sp.getLong(key, -1);
			if(lastRefresh == -1){
				return "";
			}else{
				// Turns the stored stamp into a relative label such as "5分钟前更新".
				return getDateForRefresh(lastRefresh);
			}
		}
	}
	
	public static void clearRefreshTime(Context context , String key){
		if(!TextUtils.isEmpty(key)){
			SharedPreferences sp = context.getSharedPreferences("refresh_time_sp", Context.MODE_PRIVATE);
			sp.edit().remove(key).commit();
		}
	}
	
    public static String GetString(Object parm) {
        return (null != parm) ? parm.toString() : "";
    }

    public static String JsonToString(JSONObject json) {
        return (null != json) ? json.toString() : "";
    }

    public static JSONObject StringToJson(String str) {
        JSONObject json = null;
        try {
            // Null or malformed JSON gives null, so callers must check the result.
            json = (str != null) ? new JSONObject(str) : null;
        } catch (JSONException e) {

        }
        return json;
    }
    
    public static JSONArray StringToJsonArray(String str) {
    	JSONArray array = null;
        try {
        	array = (str != null) ? new JSONArray(str) : null;
        } catch (JSONException e) {

        }
        return array;
    }
    
    public static int findRegexCount(StringBuilder string,String regex) {
  	   
  	   // Counts matches without regard to case. When the count is even, including zero, it calls
  	   // replaceSpace, which changes the caller's builder.
  	   Pattern pt = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
  	   int count = 0;
  	   
  	   Matcher mc = pt.matcher(string);
  	   while (mc.find()) {
  	    count++;
  	   }
  	   if (count%2==0) {
  	    replaceSpace(string,regex);
  	   }
  	   return count;
  	  }
   
  	  public static void replaceSpace(StringBuilder str,String tag) {
  	   
  	   Pattern.compile(tag).matcher(str);
  	   // Compiled without CASE_INSENSITIVE, so only matches in the exact case of tag lose their
  	   // leading whitespace.
  	   Matcher mc = Pattern.compile(tag).matcher(str);
  	   while (mc.find()) {        
  	      //寻找前边第一非空白字符
  	    int index;
  	    try{
  	     index=mc.start();
  	    }catch (Exception e) {
  	     break;
  	    }
  	     
  	    // Walks back from the match start and deletes each whitespace char until a non-space is
  	    // found.
  	    while (--index >= 0) {
  	     try{
  	     char s = str.charAt(index);
  	     if (isSpaceChar(s)) {
  	      str.replace(index, index+1, "");
  	      // The buffer has changed, so a new matcher is built. Its next find restarts from the
  	      // beginning and finds the same match again, now with no whitespace before it.
  	      mc=Pattern.compile(tag).matcher(str);
  	     }
  	     else {
  	      break;
  	     }
  	     } catch (Exception e) {
  	      e.printStackTrace();
  	      break;
  	     }
  	    }
  	   }
  	  }
	
	private static boolean isSpaceChar(char ch){
   	   
  	   // The pattern matches the one-char string only when that char is whitespace as \s defines
  	   // it.
  	   Pattern pt = Pattern.compile("^\\s*$",Pattern.CASE_INSENSITIVE);
  	   Matcher mac = pt.matcher(String.valueOf(ch));
  	   return mac.find();
	}
	
	public static int getInteger(String str) {
		return getInteger(str, 0);
	}
	
	public static int getInteger(String str, int defaultInt) {
		int rst = defaultInt;
		try {
			// A null or non-numeric string, or one with padding such as " 5", throws
			// NumberFormatException and so returns the default.
			rst = Integer.valueOf(str);
		} catch (NumberFormatException e) {
			
		}
		return rst;
	}
}
