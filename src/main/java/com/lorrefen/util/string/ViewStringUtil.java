package com.lorrefen.util.string;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrefen.R;

import java.util.ArrayList;

public class ViewStringUtil {
	  /**
	* 把textview快与值绑定起来
	     * @param views
	     * @param values
	     */
	    public static void bindViewAndValue(ArrayList<TextView> views, ArrayList<String> values) {
	        // Both lists are indexed in step; values must hold at least as many entries as views.
	        for(int i=0;i<views.size();i++) {
	            TextView view= views.get(i);
	            String value=values.get(i);
	            // An empty value hides the view; a non-empty one sets text but does not make a
	            // hidden view visible again.
	            if(value.equals("")) {
	                view.setVisibility(View.GONE);
	            }
	            else {
	                view.setText(value);
	            }
	        }
	    }


	    public static void appendViewText(ArrayList<String> values,String source,String text) {
	        if(source!=null && !TextUtils.isEmpty(source)) {
	            // Adds text only as a placeholder marker for a present source; an empty string
	            // later makes bindViewAndValue hide the matching view.
	            values.add(text);
	        }
	        else {
	            values.add("");
	        }
	    }
	    
	    public static String getChannelDesc(Context context , int channel){
	    	String channelDesc;
	        switch (channel) {
	            case 1:
	            	channelDesc = context.getString(R.string.pref_movie);
	                break;
	            case 2:
	                channelDesc = context.getString(R.string.pref_tv);
	                break;
	            case 3:
	                channelDesc = context.getString(R.string.pref_cartoon);
	                break;
	            case 4:
	                channelDesc = context.getString(R.string.pref_zongyi);
	                break;
	            // Any channel other than 1 to 4 is shown with the generic label.
	            default:
	                channelDesc = context.getString(R.string.pref_qita);
	                break;
	        }
	        return channelDesc;
	    }
	
}
