/*
 * Serves fixed in-memory sample records: four titled sections of five VideoRecord entries each.
 * getAllData returns them by section, getFlattenedData joins them into one list of 20, and getRows
 * pages through that flat list five at a time.
 */
package com.lorrefen.data;

import android.os.SystemClock;
import android.util.Pair;

import com.lorrefen.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordData extends BaseData {
    public static final String TAG = RecordData.class.getSimpleName();

    /**
     * Section count is fixed at 4 to match the four title and record arrays in getOneSection.
     */
    public static List<Pair<String, List<VideoRecord>>> getAllData() {
        List<Pair<String,List<VideoRecord>>> data =
            new ArrayList<Pair<String, List<VideoRecord>>>();
        final int size = 4;
        for (int i = 0; i < size; ++i) {
            data.add(getOneSection(i));
        }
        return data;
    }
    
    /**
     * Concatenates sections 0 to 3 in order, so the flat list holds 4 × 5 = 20 records.
     */
    public static List<VideoRecord> getFlattenedData() {
        List<VideoRecord> mFlattenedItems  = new ArrayList<VideoRecord>();
        final int size = 4;
        for (int i = 0; i < size; ++i) {
            mFlattenedItems.addAll(getOneSection(i).second);
        }
        return mFlattenedItems;
    }
    
    /**
     * Page 1 returns rows 0 to 4 with hasMore true and no delay. Later pages first block the
     * calling thread for 2000 ms, then slice. Page 4 takes rows 15 to 19 and reports no more data
     * because 4 × 5 ≥ 20. Page 5 gives an empty list, and page 6 or page 0 makes subList throw
     * because its start index falls outside 0 to 20.
     */
    public static Pair<Boolean, List<VideoRecord>> getRows(int pageNumber) {
        final int PAGESIZE = 5;
        List<VideoRecord> mFlattenedItems = getFlattenedData();
        Pair<Boolean, List<VideoRecord>> pageOfRows = null;
        if (pageNumber == 1) {
            pageOfRows = new Pair<Boolean, List<VideoRecord>>(true,
                    mFlattenedItems.subList(0, PAGESIZE));
        } else {
            SystemClock.sleep(2000);
            boolean hasMoreData = true;
            if (pageNumber * PAGESIZE >= mFlattenedItems.size()) {
                hasMoreData = false;
            }
            pageOfRows = new Pair<Boolean, List<VideoRecord>>(hasMoreData,
                    mFlattenedItems.subList(((pageNumber - 1) * PAGESIZE),
                            Math.min(pageNumber * PAGESIZE, mFlattenedItems.size())));
        }
        return pageOfRows;
    }

    public static Pair<String, List<VideoRecord>> getOneSection(int sectionIndex) {
        String[] titles = { "热门推荐", "国产剧", "英美剧", "电影" };
        VideoRecord[][] records = {
                {
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),                
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),                
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),
                },

                {
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),                
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),                
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),
                },

                {
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),                
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),                
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),
                },

                {
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),                
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),                
                 new VideoRecord("环太平洋", "我看到20集", "共100集", "false", "今天", "", R.drawable.movie1),
                },

        };
        // Rebuilt on every call; Arrays.asList gives a fixed-size list, and an index outside 0 to
        // 3 throws ArrayIndexOutOfBoundsException.
        return new Pair<String, List<VideoRecord>>(titles[sectionIndex], Arrays.asList(records[sectionIndex]));
    }

}
