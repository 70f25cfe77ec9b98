/*
 * Runs a search screen: an empty search field shows a hot-search list, typed text shows
 * suggestions, and a submitted query fills a paging result list. Hot searches and suggestions
 * share one ListView through MySimpleAdapater, and picking a row from it starts a search. Each
 * network call runs in an AsyncTask kept in a field, so a newer request of the same kind cancels
 * the older one and onPause cancels all three. Each submitted query is counted in a history table
 * through the content resolver. Result rows are Maps read by key, and FollowsAdapter appends later
 * pages to its list as the AmazingListView asks for them.
 */
package com.lorrefen.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrefen.R;
import com.lorrefen.base.BaseFragment;
import com.lorrefen.base.SingleFragmentActivity;
import com.lorrefen.base.SingleFragmentHelper;
import com.lorrefen.bitmap.ImageDownLoader;
import com.lorrefen.bitmap.ImageDownloaderFactory;
import com.lorrefen.data.BaseData;
import com.lorrefen.data.SeparatedListAdapter;
import com.lorrefen.data.parser.HotSearchParser;
import com.lorrefen.data.parser.SearchResultParser;
import com.lorrefen.data.parser.SearchSuggestParser;
import com.lorrefen.db.table.HistorySearchTable;
import com.lorrefen.http.HttpTools;
import com.lorrefen.http.PingbackTools;
import com.lorrefen.util.log.Logger;
import com.lorrefen.util.net.NetUtils;
import com.lorrefen.widget.AmazingAdapter;
import com.lorrefen.widget.AmazingListView;
import com.lorrefen.widget.CustomTouchDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All views are looked up and all listeners attached in onViewCreated, and the initial hot-search
 * load is started at its end.
 */
public class SearchFragment extends BaseFragment {

	private static final String TAG = "SearchFragment";

	private View mMainPannel;

	private Button mCancelSearch;

	private View mSearchPannel;

	private EditText mSearchEdit;

	private Button mDeleteSearch;

	private ImageView mGobackAction;

	private ListView mHotSearchList;

	private SeparatedListAdapter mHHSearchListAdapter;

	private MySimpleAdapater mHotSearchListAdapter;

	private FollowsAdapter mSearchResultAdapter ;
	
	private AmazingListView mSearchResultList;

	private View mNoNetworkLayout;

	private View mNoContentLayout;

	private TextView mNoContentTextView;
	
	private TextView mNoContentTextView2;

	/**
	 * Each task field holds the running request of its kind, so a new request can cancel it and
	 * onPause can cancel it.
	 */
	private GetSearchResultTask mGetSearchResultTask;

	private GetHotSearchTask mGetHotSearchTask;

	private View mProgress;

	private Context mApplicatinContext;

	private GetSearchSuggestTask mGetSearchSuggestTask;

	/**
	 * Last query taken from a row of the hot-search or suggestion list.
	 */
	private String mSelectedHotString = "";

	/**
	 * Copy of the search field text, refreshed on every change in onTextChanged; performSearch and
	 * the search button read this copy, not the EditText.
	 */
	private String mEditString = "";

	/**
	 * Set just before the field text is replaced after a row is picked, and cleared by the next
	 * onTextChanged, so that one change starts no hot or suggestion fetch.
	 */
	private boolean isChangeFramHot = false;

	/**
	 * Page size used for both the first result page and each later page.
	 */
	private static final int PER_PAGE_COUNT = 10 ;

	ImageDownLoader mImageLoader ;

	Bitmap mDefaultBg ;

	/**
	 * mKeyArr and mIdArr pair up by index, for example "albumTitle" with R.id.name and "siteName"
	 * with R.id.source.
	 */
	String[] mKeyArr = {"albumVImage", "albumTitle", "director", "star", "siteName"};

	int[] mIdArr = {R.id.movie_pic, R.id.name, R.id.director, R.id.star, R.id.source};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView()");
		View view = super.onCreateView(inflater, container, savedInstanceState);
		onViewCreated(container, savedInstanceState);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// cancel(false) does not interrupt a running doInBackground, but a cancelled AsyncTask
		// skips onPostExecute, so no late result touches the views after pause.
		if (mGetSearchResultTask != null)
			mGetSearchResultTask.cancel(false);
		if (mGetSearchSuggestTask != null)
			mGetSearchSuggestTask.cancel(false);
		if (mGetHotSearchTask != null)
			mGetHotSearchTask.cancel(false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {

		Log.i(TAG, "onViewCreated()");

		super.onViewCreated(view, savedInstanceState);

		// The tasks, database calls and adapters below use this application context rather than
		// the activity.
		mApplicatinContext = getActivity().getApplicationContext();
		mDefaultBg = BitmapFactory.decodeResource(mApplicatinContext.getResources(),
				R.drawable.img_default_bg) ;
		// The decoded default bitmap is given to the image loader, which both FollowsAdapter and
		// MyViewBinder use for the movie pictures.
		mImageLoader = ImageDownloaderFactory.getImageDownLoader(mApplicatinContext, mDefaultBg);

		mNoNetworkLayout = view.findViewById(R.id.no_network_indicator);
		mNoContentLayout = view.findViewById(R.id.no_content_layout);
		mNoContentTextView = (TextView) view
				.findViewById(R.id.no_conent_text);
        mNoContentTextView2 = (TextView) view
                .findViewById(R.id.no_conent_text_2);
		mNoContentTextView.setText("抱歉，没搜到您想要的视频");
		mNoContentTextView2.setText("不然再回去看看！");
		mProgress = view.findViewById(R.id.progress_layout);

		mDeleteSearch = (Button) view.findViewById(R.id.delete_search);
		mCancelSearch = (Button) view.findViewById(R.id.cancel_search);
		mSearchPannel = view.findViewById(R.id.search_layout);
		mMainPannel = view.findViewById(R.id.action_bar);
		mGobackAction = (ImageView) view.findViewById(R.id.go_side_menu);
		// The touch-delegate action is posted to the action bar, so it runs later on the UI
		// thread, after the current setup has finished; it widens the touch area of the back icon
		// by the four values given.
		mMainPannel.post(CustomTouchDelegate.getTouchDelegateAction(
				mMainPannel, mGobackAction, 50, 50, 50, 50));

		mSearchEdit = (EditText) view.findViewById(R.id.search);
		mHotSearchList = (ListView) view.findViewById(R.id.search_suggestion);
		mSearchResultList = (AmazingListView) view.findViewById(R.id.search_list);
		mSearchResultList.setLoadingView(getActivity().getLayoutInflater().inflate(R.layout.loading_view, null));

		mGobackAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back starts MainActivity and finishes this activity instead of popping the
				// fragment.
				Intent intent = new Intent(getActivity(), MainActivity.class);
				startActivity(intent);
				getActivity().finish();
			}

		});

		// The delete button stays hidden until onTextChanged sees non-empty text.
		mDeleteSearch.setVisibility(View.GONE);

		mSearchEdit.addTextChangedListener(new TextWatcher() {

			// temp holds the text passed to beforeTextChanged, and the length cap in onTextChanged
			// reads it.
			private CharSequence temp;
			private int selectionStart ;
			private int selectionEnd ;
			private boolean isEdit = true ;

			@Override
			public void afterTextChanged(Editable s) {
				Logger.i(TAG, "afterTextChanged() TEXT: " + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				Logger.i(TAG, "beforeTextChanged() TEXT: " + s);
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				Logger.i(TAG, "onTextChanged() string: " + mEditString);
				Logger.i(TAG, "onTextChanged() start: " + start + " before: "
						+ before + " count: " + count);
				selectionStart = mSearchEdit.getSelectionStart();
				selectionEnd = mSearchEdit.getSelectionEnd();
				Log.i("tracer1", selectionStart + "");
				// Every change moves the caret to the end of the text.
				mSearchEdit.setSelection(s.length()) ;
				// When temp is longer than 100 characters, the range from selectionStart - 1 to
				// selectionEnd is deleted (with the caret at 101 and no selection, that is index
				// 100). The text is then set again and the caret restored to the old
				// selectionStart.
				if (temp.length() > 100) {
					((Editable)s).delete(selectionStart-1, selectionEnd);
					int tempSelection = selectionStart;
					mSearchEdit.setText(s);
					mSearchEdit.setSelection(tempSelection);

				}


				// mEditString is updated before the isChangeFramHot check, so it matches the field
				// even when no fetch follows.
				mEditString = s.toString();
				if (TextUtils.isEmpty(mEditString))
					mDeleteSearch.setVisibility(View.GONE);
				else
					mDeleteSearch.setVisibility(View.VISIBLE);

				// A change caused by picking a list row only clears the flag; the search for that
				// row is started by the click handler itself.
				if (isChangeFramHot) {
					isChangeFramHot = false;
				} else {

					// Clearing the field reloads the hot list, and any other text fetches
					// suggestions for it. In both cases the earlier task of the same kind is
					// cancelled first, so only the newest reply reaches the shared list.
					if (TextUtils.isEmpty(mEditString)) {
						if (mGetHotSearchTask != null){
                            mGetHotSearchTask.cancel(false);
                        }
						mGetHotSearchTask = new GetHotSearchTask();
						mGetHotSearchTask.execute();
					} else {
						Logger.i(TAG, "onTextChanged() edittext: "
								+ mSearchEdit.getText());
						if(mGetSearchSuggestTask != null)
							mGetSearchSuggestTask.cancel(false) ;
						if (!TextUtils.isEmpty(s)) {
							mCancelSearch.setEnabled(true);
							mGetSearchSuggestTask = new GetSearchSuggestTask();
							mGetSearchSuggestTask
									.execute(new String[]{mEditString});
						} else {
							mCancelSearch.setEnabled(false);
						}
					}
				}

			}

		});

		mSearchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						Logger.i(TAG, "onEditorAction() action: " + actionId);
						boolean finish = false;
						// IME_ACTION_GO runs the search and consumes the action. IME_ACTION_SEND
						// is consumed without searching, and any other action returns false,
						// leaving the default handling in place.
						if (actionId == EditorInfo.IME_ACTION_GO) {
							performSearch();
							finish = true;
						} else if (actionId == EditorInfo.IME_ACTION_SEND) {
							finish = true;
						}

						return finish;
					}

				});

		mHotSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Log.i(TAG, "onItemClick()");
				if (mHotSearchListAdapter != null) {
					// mHotSearchListAdapter is replaced by both GetHotSearchTask and
					// GetSearchSuggestTask, so this always reads whichever list is currently
					// shown.
					List<Map<String, Object>> data = (List<Map<String, Object>>) mHotSearchListAdapter
							.getData();
					// position indexes the data list the current adapter was built from, which is
					// either hot searches or suggestions; both use the "query" key.
					Map<String, Object> map = data.get(position);
					mSelectedHotString = (String) map
							.get("query");
					if (!TextUtils.isEmpty(mSelectedHotString)) {
						// A picked row counts toward the history before its search starts.
						updateHistorySearch(mSelectedHotString);
						/*
						 * 选择热门搜索词后，会改变搜索编辑框中的文字， 从而触发文字改变事件，将重新执行一次下拉提示Task
						 */
						isChangeFramHot = true;
						mSearchEdit.setText(mSelectedHotString);
						mHotSearchList.setVisibility(View.GONE);
						if (mGetSearchResultTask != null){
                            mGetSearchResultTask.cancel(false);
                        }
						mGetSearchResultTask = new GetSearchResultTask();
						mGetSearchResultTask
								.execute(new String[]{mSelectedHotString});
					}
				}
			}

		});

		// Clicking this button runs the same steps as performSearch for mEditString, and does
		// nothing when the text is empty.
		mCancelSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSearchEdit != null) {
					if (!TextUtils.isEmpty(mEditString)) {
						updateHistorySearch(mEditString);
						mHotSearchList.setVisibility(View.GONE);
						if (mGetSearchResultTask != null){
                            mGetSearchResultTask.cancel(false);
                        }
						mGetSearchResultTask = new GetSearchResultTask();
						Logger.i(TAG, "search   () TEXT: " + mEditString);
						mGetSearchResultTask
								.execute(new String[]{mEditString});
					}
				}
			}
		});

		mDeleteSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSearchEdit != null) {
					// Clearing the text fires onTextChanged with empty text, which starts a new
					// GetHotSearchTask.
					mSearchEdit.setText("");
				}
				if (mSearchResultAdapter != null){
                    // Only the view is hidden and invalidated; the adapter keeps its rows until
                    // the next successful search replaces it.
                    mSearchResultAdapter.notifyDataSetInvalidated();
                    mSearchResultList.setVisibility(View.GONE);
                }
			}
		});


		// The first hot-search load starts as soon as the views are set up, before any typing.
		if (mGetHotSearchTask != null){
            mGetHotSearchTask.cancel(false);
        }
		mGetHotSearchTask = new GetHotSearchTask();
		mGetHotSearchTask.execute();

		// showHistoryList adds its history rows to this adapter as a titled section.
		mHHSearchListAdapter = new SeparatedListAdapter(mApplicatinContext);

	}

	/**
	 * Searches for mEditString: it hides the shared list, records the query in history and
	 * replaces any running result task. It does nothing when the text is empty.
	 */
	private void performSearch() {
		Logger.d(TAG, "performSearch()");
		if (mSearchEdit != null) {
			if (!TextUtils.isEmpty(mEditString)) {
				mHotSearchList.setVisibility(View.GONE);
				updateHistorySearch(mEditString);
				if (mGetSearchResultTask != null){
                    mGetSearchResultTask.cancel(false);
                }
				mGetSearchResultTask = new GetSearchResultTask();
				Logger.i(TAG, "search   () TEXT: " + mEditString);
				mGetSearchResultTask.execute(new String[]{mEditString});
			}
		}
	}

	/**
	 * 显示历史搜索列表
	 */
	private void showHistoryList() {
		// "limit 5" is appended to the sort order, so at most five rows come back, most searched
		// first.
		Cursor cursor = mApplicatinContext.getContentResolver().query(
				HistorySearchTable.URL,
				null,
				null,
				new String[]{},
				"search_counts desc limit 5");

		// A null or empty cursor leaves the views unchanged.
		if (cursor != null && cursor.getCount() > 0) {
			mNoContentLayout.setVisibility(View.GONE);
			mHotSearchList.setVisibility(View.VISIBLE);
			cursor.moveToFirst();
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			while (!cursor.isAfterLast()) {
				Map<String, Object> map = new HashMap<String, Object>();
				String keyStr = cursor.getString(cursor
						.getColumnIndex("query"));
				map.put("query", keyStr);
				data.add(map);

				cursor.moveToNext();
			}
			// Each history row is a one-key map under "query", the same shape and layout as the
			// hot-search rows.
			SimpleAdapter HistoryListAdapter = new MySimpleAdapater(
					mApplicatinContext,
					data,
					R.layout.search_hot_item_layout,
					new String[]{"query"},
					new int[]{R.id.hot_search_item}
			);

			mHHSearchListAdapter.addSection("历史记录", HistoryListAdapter);
			cursor.close();

		}
	}

	/**
	 * Counts one search of searchTitle. An existing row with an exact query match has
	 * search_counts raised by one, and otherwise a new row is inserted with count 1, so searching
	 * "abc" twice leaves one row with count 2. Nothing is recorded when the lookup returns a null
	 * cursor.
	 */
	public void updateHistorySearch(String searchTitle) {

		String where = "query=?";
		String[] selectionArgs = new String[]{searchTitle};
		ContentValues cv = new ContentValues();
		Cursor cursor = mApplicatinContext.getContentResolver().query(
				HistorySearchTable.URL, null, where, selectionArgs, null);
		if (cursor == null){
            return;
        }
		if (cursor.getCount() > 0) {
			// If several rows share the query, only the first one returned is incremented.
			cursor.moveToFirst();
			int hId = cursor.getInt(cursor
					.getColumnIndex("_id"));
			int searchCounts = cursor.getInt(cursor
					.getColumnIndex("search_counts"));
			cv.put("search_counts", searchCounts + 1);
			mApplicatinContext.getContentResolver().update(
					HistorySearchTable.URL, cv, "_id=" + hId,
					null);
		} else {
			cv.put("query", searchTitle);
			cv.put("search_counts", 1);
			mApplicatinContext.getContentResolver().insert(HistorySearchTable.URL,
					cv);

		}

		if (cursor != null)
			cursor.close();
	}

	/**
	 * Result adapter: the first page list is given to the constructor, and onNextPageRequested
	 * appends each later page to that same list. The context argument is not stored.
	 */
	class FollowsAdapter extends AmazingAdapter {

		/**
		 * Keyword for later page requests, set by GetSearchResultTask right after it builds this
		 * adapter.
		 */
		private String mSearchKeyWord = "" ;



		List<Object> mList;

		/**
		 * Only one page request is kept; starting a new one cancels the previous one.
		 */
		private AsyncTask<String, Void, BaseData> backgroundTask;


        public FollowsAdapter(Context context, List<Object> list) {
            mList = list;
		}

		public void setSearchKeyWord(String key){
			mSearchKeyWord = key ;
		}

        /**
         * Cancels any page request in flight and refreshes the list views; the rows already loaded
         * are kept.
         */
        public void reset() {
            if (backgroundTask != null)
                backgroundTask.cancel(false);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView mImage;

            TextView mName;

            TextView mDirector;

            TextView mStar;

            TextView mSource;

        }


        /**
         * Position of the last request that was sent. A repeat request for the same position, or
         * any request at position 0, is ignored, so one scroll point cannot fetch the same page
         * twice.
         */
        int pos = -1 ;

        @Override
        public void onNextPageRequested(int page, int position) {
            Log.d("AmazingAdapter", "Got onNextPageRequested page=" + page);
            if (pos != position && position != 0) {
                pos = position;
                if (backgroundTask != null) {
                    boolean re = backgroundTask.cancel(false);
                    Log.d("AmazingAdapter", "Got onNextPageRequested cancel: " + re);
                }

                // The keyword and page number are passed as strings, and the page is parsed back
                // with Integer.parseInt on the background thread.
                backgroundTask = new AsyncTask<String, Void, BaseData>() {
                    @Override
                    protected BaseData doInBackground(String... params) {
                        String searchString = params[0];
                        String pageNum = params[1] ;
                        String result = HttpTools.getMoiveSearchStr(mApplicatinContext,
                                searchString,
                                Integer.parseInt(pageNum),
                                PER_PAGE_COUNT);
                        return SearchResultParser.instance().parser(mApplicatinContext, result);
                    }

                    @Override
                    protected void onPostExecute(BaseData result) {
                        // New rows are appended only if this request was not cancelled. The
                        // adapter then moves to the next page and asks for more pages while
                        // result.isHasData() is true, and stops paging otherwise.
                        if (!isCancelled()) {
                            List<Object> list = result.getListData();
                            for (int i = 0; i < list.size(); i++) {
                                mList.add(list.get(i));
                            }
                            nextPage();
                            notifyDataSetChanged();
                            if (result.isHasData()) {
                                notifyMayHaveMorePages();
                            } else {
                                notifyNoMorePages();
                            }
                        }
                    }
                }.execute(mSearchKeyWord, String.valueOf(page));
            }
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {

            View res = convertView;
            // Rows are recycled: a ViewHolder is built and tagged only when a new row view is
            // inflated.
            if (res == null) {
                res = getActivity().getLayoutInflater().inflate(R.layout.search_result_list_item_layout, null);
                ViewHolder holder = new ViewHolder();
                holder.mDirector = (TextView) res.findViewById(R.id.director);
                holder.mImage = (ImageView) res.findViewById(R.id.movie_pic);
                holder.mName = (TextView) res.findViewById(R.id.name);
                holder.mSource = (TextView) res.findViewById(R.id.source);
                holder.mStar = (TextView) res.findViewById(R.id.star);

                res.setTag(holder);
            }

            Map<String, Object> map = (Map<String, Object>) mList.get(position);
            String albumVImage = (String) map.get("albumVImage");
            String title = (String) map.get("albumTitle");
            String director = (String) map.get("director");
            String star = (String) map.get("star");
            String source = (String) map.get("siteName");


            ViewHolder holder = (ViewHolder) res.getTag();

            // All four texts are made visible again first, because a recycled row may have had
            // some of them hidden for an earlier item.
            holder.mName.setVisibility(View.VISIBLE);
            holder.mDirector.setVisibility(View.VISIBLE);
            holder.mStar.setVisibility(View.VISIBLE);
            holder.mSource.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(title))
                holder.mName.setVisibility(View.GONE);

            if (TextUtils.isEmpty(director))
                holder.mDirector.setVisibility(View.GONE);

            if (TextUtils.isEmpty(star))
                holder.mStar.setVisibility(View.GONE);

            if (TextUtils.isEmpty(source))
                holder.mSource.setVisibility(View.GONE);

            // Each text is formatted from a resource pattern with its value, including texts just
            // hidden for being empty.
            String pres = String.format(getActivity().getString(R.string.movie_detail_text_movie_name), title);
            holder.mName.setText(pres);
            pres = String.format(getActivity().getString(R.string.movie_detail_text_director), director);
            holder.mDirector.setText(pres);
            pres = String.format(getActivity().getString(R.string.movie_detail_text_star), star);
            holder.mStar.setText(pres);
            pres = String.format(getActivity().getString(R.string.movie_detail_text_source), source);
            holder.mSource.setText(pres);

            mImageLoader.loadImage(albumVImage, holder.mImage);

            return res;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {

        }

        /**
         * There are no sections: this returns null, the position and section lookups return 0, and
         * the header callbacks do nothing.
         */
        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int i) {
            return 0;
        }

        @Override
        public int getSectionForPosition(int i) {
            return 0;
        }

        @Override
        public void bindSectionHeader(View view, int i, boolean displaySectionHeader) {

        }
    }


    /**
     * Keeps its own reference to the row list, so getItem and getData return the maps themselves;
     * the hot-list click handler reads "query" from them.
     */
    class MySimpleAdapater extends SimpleAdapter {

		List<? extends Map<String, ?>> mData;

		public MySimpleAdapater(Context context,
								List<? extends Map<String, ?>> data, int resource,
								String[] from, int[] to) {
			super(context, data, resource, from, to);
			mData = data;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		public List<? extends Map<String, ?>> getData() {
			return mData;
		}

		@Override
		public void setViewBinder(ViewBinder viewBinder) {
			super.setViewBinder(viewBinder);
		}

	}

	/**
	 * Binds one view per call. The movie picture goes to the image loader, and each text view is
	 * filled from its resource pattern or hidden when empty. Every call returns true, so
	 * SimpleAdapter never runs its own binding for these views.
	 */
	class MyViewBinder implements SimpleAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Object data,
									String textRepresentation) {

			int id = view.getId();
			// The view is made visible first, because a recycled view may still be hidden from an
			// earlier row.
			view.setVisibility(View.VISIBLE);
			String pres = "";
			switch (id) {

                case R.id.movie_pic:
                    Log.i(TAG, "image url: " + textRepresentation);
                    mImageLoader.loadImage(textRepresentation, (ImageView) view);
                    break;
                case R.id.name:
                    if (TextUtils.isEmpty(textRepresentation)) {
                        view.setVisibility(View.GONE);
                        break;
                    }
                    pres = String.format(getActivity().getString(R.string.movie_detail_text_movie_name), textRepresentation);
                    ((TextView) view).setText(pres);
                    break;
                case R.id.director:
                    if (TextUtils.isEmpty(textRepresentation)) {
                        view.setVisibility(View.GONE);
                        break;
                    }
                    pres = String.format(getActivity().getString(R.string.movie_detail_text_director), textRepresentation);
                    ((TextView) view).setText(pres);
                    break;
                case R.id.star:
                    if (TextUtils.isEmpty(textRepresentation)) {
                        view.setVisibility(View.GONE);
                        break;
                    }
                    pres = String.format(getActivity().getString(R.string.movie_detail_text_star), textRepresentation);
                    ((TextView) view).setText(pres);
                    break;

                case R.id.source:
                    if (TextUtils.isEmpty(textRepresentation)) {
                        view.setVisibility(View.GONE);
                        break;
                    }
                    pres = String.format(getActivity().getString(R.string.movie_detail_text_source), textRepresentation);
                    ((TextView) view).setText(pres);
                    break;

                default:
                    break;

			}

			return true;
		}

	}

	/**
	 * Loads the hot-search list. On a network error it shows the no-network layout when NetUtils
	 * finds no connection, and the no-content layout otherwise.
	 */
	class GetHotSearchTask extends AsyncTask<Void, Void, BaseData> {

		@Override
		protected BaseData doInBackground(Void... params) {
			String result = HttpTools.getHotSearchStr(mApplicatinContext);
			return HotSearchParser.instance().parser(mApplicatinContext,
					result);
		}

		@Override
		protected void onPostExecute(BaseData result) {
			super.onPostExecute(result);
			if (result.isNetError()) {
				if (!NetUtils.checkNetwork(mApplicatinContext))
					mNoNetworkLayout.setVisibility(View.VISIBLE);
				else
					mNoContentLayout.setVisibility(View.VISIBLE);
			} else {
				// On success this hides the result list and ends with the no-content layout hidden
				// and the hot list visible, holding a new adapter over the parsed rows.
				mNoNetworkLayout.setVisibility(View.GONE);
				if (mSearchResultList != null) {
					mSearchResultList.setVisibility(View.GONE);
					mNoContentLayout.setVisibility(View.VISIBLE);
				}
				mNoContentLayout.setVisibility(View.GONE);
				mHotSearchList.setVisibility(View.VISIBLE);
				mHotSearchListAdapter = new MySimpleAdapater(mApplicatinContext,
						(List) result.getListData(),
						R.layout.search_hot_item_layout,
						new String[]{"query"}, new int[]{R.id.hot_search_item});
				mHotSearchList.setAdapter(mHotSearchListAdapter);
			}

		}

	}

	/**
	 * Fetches page 1 of results for one keyword and sends a search pingback first. On success it
	 * replaces the result adapter and hides the shared hot or suggestion list.
	 */
	class GetSearchResultTask extends AsyncTask<String, Void, BaseData> {

		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs these steps in that
		 * order.
		 */
		private String mSearchKeyWord = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress view is shown until onPostExecute hides it.
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected BaseData doInBackground(String... params) {

			mSearchKeyWord = params[0] ;
			PingbackTools.pingbackSearch(mApplicatinContext, mSearchKeyWord);
			String result = HttpTools.getMoiveSearchStr(mApplicatinContext,
					mSearchKeyWord,
					1,
					PER_PAGE_COUNT);
			BaseData baseData = SearchResultParser.instance().parser(
					mApplicatinContext, result);
			Log.i(TAG, "search reasult: " + result);
			return baseData;
		}

		@Override
		protected void onPostExecute(BaseData result) {
			super.onPostExecute(result);
			mProgress.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) mApplicatinContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The soft keyboard is hidden whatever the result.
			imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);

			if (result.isNetError()) {
				mNoNetworkLayout.setVisibility(View.VISIBLE);

			} else {
				List<Object> list = result.getListData();
				// An empty first page only shows the no-content layout.
				if (list.size() < 1) {
					mNoContentLayout.setVisibility(View.VISIBLE);
				} else {
					mNoNetworkLayout.setVisibility(View.GONE);
					mNoContentLayout.setVisibility(View.GONE);
					mSearchResultAdapter = new FollowsAdapter(mApplicatinContext, list);
					mSearchResultAdapter.setSearchKeyWord(mSearchKeyWord);
					mSearchResultList.setAdapter(mSearchResultAdapter);
					// Marking that more pages may exist makes the list request page 2 once the
					// user scrolls to its end.
					mSearchResultAdapter.notifyMayHaveMorePages();
					mSearchResultList.setVisibility(View.VISIBLE);
					mSearchResultAdapter.notifyDataSetChanged();
					mHotSearchList.setVisibility(View.GONE);
					// A new click listener is attached for each successful search.
					mSearchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
							Log.i(TAG, "onItemClick()");

							Map<String, Object> map = (Map<String, Object>) parent
									.getItemAtPosition(position);
							Bundle b = new Bundle();

                            String docId = (String) map.get("doc_id");
                            String channel = (String) map.get("channel");
                            String siteName = (String ) map.get("siteName");

                            Log.i(TAG, "onItemClick() channel : " + channel + " docid: " + docId + " siteName: " + siteName);

                            b.putInt("layout", R.layout.movie_detail_layout);

                            Intent intent =
                                    SingleFragmentHelper.getStartIntent(mApplicatinContext,
                                            MovieDetailFragment.class.getName(),
                                            "MovieDetailFragment",
                                            null,
                                            b,
                                            SingleFragmentActivity.class);


							// channel is a comma-separated string. For "6,1", contains("6") is
							// true, so the "channel" extra is 4 and the "titel" extra is "6". Any
							// occurrence counts, so "16" also gives 4, and a channel with neither
							// digit gives 2.
							String[] channleArray = channel.split(",") ;
							if (channel.contains("6") || channel.contains("7"))
								intent.putExtra("channel", 4);
							else
								intent.putExtra("channel", 2);



							intent.putExtra("titel", channleArray[0]);
							intent.putExtra("search", true);
							intent.putExtra("docId", docId);
							intent.putExtra("siteName", siteName);

							startActivity(intent);
						}

					});
				}
			}
		}

	}

	/**
	 * Fetches suggestions for one string and returns the parsed list. onPostExecute hides the
	 * result list and shows the suggestions in the shared ListView, under the same "query" key and
	 * layout as the hot-search rows.
	 */
	class GetSearchSuggestTask extends AsyncTask<String, Void, List<Object>> {

		@Override
		protected List<Object> doInBackground(String... params) {

			String key = params[0];
			String result;

			result = HttpTools.getSearchSuggest(mApplicatinContext, key);
			BaseData data = SearchSuggestParser.instance().parser(
					mApplicatinContext, result);
			return data.getListData();
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			super.onPostExecute(result);
			if (mSearchResultList != null)
				mSearchResultList.setVisibility(View.GONE);
			mHotSearchList.setVisibility(View.VISIBLE);
			mHotSearchListAdapter = new MySimpleAdapater(mApplicatinContext,
					(List) result,
					R.layout.search_hot_item_layout, new String[]{"query"},
					new int[]{R.id.hot_search_item});
			mHotSearchList.setAdapter(mHotSearchListAdapter);

		}

	}

}
