/*
 * Shows the current events fetched over the network. onAttach queues a get-events request on a
 * DataDownloader that is created once and reused, and sets isDownloading. onStart binds the
 * adapter and, while that flag is still set, swaps the list for a loading view. The download
 * callback reverses that swap, parses the JSON into EventItems and replaces the adapter contents.
 * Row taps store the chosen item on the host activity and switch to the event item page, and the
 * promotion button switches to the promotion list page.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.EventItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorteto.velocity.R;

import java.util.ArrayList;

/**
 * Lists current events. A download is queued on attach, its result replaces the adapter contents,
 * and tapping a row passes that item to the event item page.
 */
public class VEventListingFragment extends ListFragment {
    private static final String TAG = VEventListingFragment.class.getSimpleName();
    /**
     * Event type passed to the request factory for the only request this fragment makes.
     */
    private static final String CONST_EVENT_TYPE_CURRENT_DEFAULT = "Current";

    private View.OnClickListener mDefaultOnClickListener = getDefaultOnClickListener();
    private ListView mListview;
    private Button mBtnPromoList;
    private EventListAdapter mListAdapter;
    /**
     * Created on the first attach and kept afterwards, so each later attach queues another request
     * on the same downloader.
     */
    private DataDownloader mTaskDownloader = null;
    /**
     * True from onAttach until the download callback runs; onStart reads it to decide whether to
     * show the loading view.
     */
    private boolean isDownloading;
    private LinearLayout linloading;
	
    @Override
    public void onAttach(Activity activity) {
        GKIMLog.lf(getActivity(), 1, TAG+"=>onAttach");
        super.onAttach(activity);

        if (mTaskDownloader == null) {
            mTaskDownloader = getDataDownloader();
        }
        // A request is queued on every attach, whether the downloader is new or reused.
        mTaskDownloader.addDownload(RequestDataFactory.makeGetEventsRequest(CONST_EVENT_TYPE_CURRENT_DEFAULT));

        isDownloading = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
        final View result = initViewfragment(inflater);
        // The layout was inflated without a parent, so the root is given explicit match-parent
        // layout params here.
        result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
        super.onStart();
        // The adapter outlives the view, so a recreated list shows the items already loaded.
        mListview.setAdapter(mListAdapter);

        // If the download finished before onStart, isDownloading is already false and the list
        // stays visible.
        if (mTaskDownloader != null && isDownloading) {
            mListview.setVisibility(View.GONE);
            setLoadingView(linloading, true);
        }
    }

    @Override
    public void onResume() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onResume");
        listenViewClick(mBtnPromoList);
        super.onResume();
    }

    @Override
    public void onStop() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onStop");
        removeViewClickListener(mBtnPromoList);
        super.onStop();
    }
	
    @Override
    public void onDestroyView() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroyView");
        super.onDestroyView();
    }	
	
    @Override
    public void onDestroy() {
        GKIMLog.lf(getActivity(), 1, TAG+"=>onDestroy");
        super.onDestroy();
    }
	
    @Override
    public void onDetach() {
        GKIMLog.lf(getActivity(), 1, TAG+"=>onDetach");
        super.onDetach();
    }

    private View initViewfragment(LayoutInflater inflater) {
        final ViewGroup result = (ViewGroup) inflater.inflate(R.layout.frag_vevent_listing, null);
        // Created only once per fragment instance; later view recreations reuse it and its items.
        if (mListAdapter == null) {
            mListAdapter = new EventListAdapter(getActivity());
        }
        mBtnPromoList = (Button)result.findViewById(R.id.btn_evenlist_promotion);
        linloading = (LinearLayout)result.findViewById(R.id.floadingprogressbar_evenlist);
        // ListFragment routes row clicks to onListItemClick only for a ListView with the
        // android.R.id.list id.
        mListview = (ListView)result.findViewById(android.R.id.list);
        return result;
    }

    private void listenViewClick(View ...vs) {
        if (vs != null && vs.length > 0) {
            for (View v : vs) {
                if (v != null) {
                    v.setOnClickListener(mDefaultOnClickListener);
                }
            }
        }
    }

    private void removeViewClickListener(View ...vs) {
        if (vs != null && vs.length > 0) {
            for (View v : vs) {
                if (v != null) {
                    v.setOnClickListener(null);
                }
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		
        GKIMLog.lf(getActivity(), 1, TAG + "=>onListItemClick at " + position + " on view: " + v);
        // Positions outside the adapter's current range are ignored.
        if (position >= 0 && position < mListAdapter.getCount()) {
            switchToEventItem(v, position, id);
        }
    }

    private View.OnClickListener getDefaultOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GKIMLog.lf(getActivity(), 1, TAG + "=>onClick");
                // No id check here: any view wired with this listener opens the promotion list.
                switchToPromotionList(v);
            }
        };
    }

    private DataDownloader getDataDownloader() {
        return new DataDownloader(getActivity(), new DataDownloader.OnDownloadCompletedListener() {

            @Override
            public void onCompleted(Object key, String result) {
                GKIMLog.lf(getActivity(), 0, TAG+"=>DataDownloader.onCompleted: " + result);
                // Loading ends whatever the outcome, so a null or empty response still restores
                // the list, with its previous contents unchanged.
                mListview.setVisibility(View.VISIBLE);
                setLoadingView(linloading, false);
                isDownloading = false;
                if (result != null && result.length() != 0) {
                    // The key is assumed to be a RequestData; only get-events results are parsed.
                    int type = ((RequestData) key).type;
                    if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GETEVENTS == type) {
                        addEventsToAdapter(parseEventItems(result));
                    }
                }
            }

            @Override
            public String doInBackgroundDebug(Object... params) {
                // No debug payload is supplied.
                return null;
            }
        });
    }

    private void switchToEventItem(View v, int position, long id) {
        Activity previsous = getActivity();
        if (previsous instanceof VMenuStyleActivity) {
            GKIMLog.lf(previsous, 0, TAG+"=>switchToEventItem (209): " + position);
            VMenuStyleActivity menuAct = (VMenuStyleActivity)previsous;
            // Stores the item under the event item page key, which VEventItemFragment reads in
            // onCreate, before switching to that page.
            menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_EVENTITEMFRAGMENT, mListAdapter.getItem(position));
            // Runs only after the item is stored, because the next page reads it as soon as it is
            // created.
            menuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_EVENTITEMFRAGMENT);
        }
    }

    protected void switchToPromotionList(View v) {
        Activity previsous = getActivity();
        if (previsous instanceof VMenuStyleActivity) {
            GKIMLog.lf(previsous, 0, TAG+"=>switchToPromotionList (210): " + v);
            ((VMenuStyleActivity)previsous).updatePage(VMenuStyleActivity.CONST_REQUEST_PROMOLISTINGFRAGMENT);
        }
    }

    /**
     * Returns the parsed items, or null when there are none, and may show one toast. A
     * three-element array that parses fully returns three items with no toast. An empty array
     * shows the no-item message formatted with 0 and returns null. An object with errorMessage
     * shows that text. Other JSON, such as a bare string, returns null silently.
     */
    protected EventItem[] parseEventItems(String jsonResult) {
        GKIMLog.lf(null, 0, TAG+"=>parseEventItems");
        EventItem [] result = null;
        String msg = null;
        try {
            JsonParser jp = new JsonParser();
            JsonElement jea =  jp.parse(jsonResult);
            if (jea != null) {
                if (jea.isJsonArray()) {
                    final Gson gson = new Gson();
                    final JsonArray ja = jea.getAsJsonArray();
                    final int size = ja.size();
                    // The no-item message is prepared up front and cleared only if at least one
                    // element parses into an item.
                    msg = getResources().getString(R.string.eventlist_no_item_found, size);
                    if (size > 0) {
                        final ArrayList<EventItem> ai = new ArrayList<EventItem>();
                        for(final JsonElement je : ja) {
                            EventItem ei = gson.fromJson(je, EventItem.class);
                            // Gson yields null for a JSON null element, and such elements are
                            // skipped.
                            if (ei != null) {
                                ai.add(ei);
                            }
                        }
                        if (ai.size() > 0) {
                            result = new EventItem[ai.size()];
                            msg = null;
                            ai.toArray(result);
                            GKIMLog.lf(null, 0, TAG+"=>parsed succeed: " +result.length+ " from: " +ja.size());
                        }
                    }
                } else if (jea.isJsonObject()) {
                    final JsonObject jo = jea.getAsJsonObject();
                    if (jo.has("errorMessage")) {
                        msg = jo.getAsJsonPrimitive("errorMessage").getAsString();
                    }
                }
            }
        } catch (Exception e) {
            // A parse exception shows no toast; it is only logged.
            msg = null;
            GKIMLog.lf(null, 0, TAG+"=>parseEventItems exception: " +e.getMessage());
        }
        if (msg != null) {
            UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
        }
        return result;
    }

    protected void addEventsToAdapter(EventItem[] parseEI) {
        if (mListAdapter != null) {
            // Passing an array selects the varargs overload, which clears the list first. Each
            // download therefore replaces the rows, and a null result empties the list.
            mListAdapter.add(parseEI);
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void setLoadingView(View v, boolean is) {
        if (v != null) {
            if (is) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }
	
    /**
     * Its backing list is created on the first add, so getCount reports 0 until then.
     */
    public class EventListAdapter extends BaseAdapter {
        private ArrayList<EventItem> mArrayItems;

        private Context mContext;
		
        public EventListAdapter(Context context) {
            mContext = context;
        }
		
        /**
         * Appends one item without clearing, unlike the varargs overload below.
         */
        public void add(EventItem evenItem) {
            if (mArrayItems == null) {
                mArrayItems = new ArrayList<EventItem>();
            }
            mArrayItems.add(evenItem);
        }
		
        public void add(EventItem... eItems) {
            if (mArrayItems == null) {
                mArrayItems = new ArrayList<EventItem>();
            }
            mArrayItems.clear();
            if (eItems != null && eItems.length > 0) {
                for (EventItem ei : eItems) {
                    mArrayItems.add(ei);
                }
            }
        }

        @Override
        public int getCount() {
            return mArrayItems != null ? mArrayItems.size() : 0;
        }

        @Override
        public EventItem getItem(int position) {
            // Positions past the end give null instead of throwing.
            return mArrayItems != null && position < mArrayItems.size() ? mArrayItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers rely on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GKIMLog.lf(null, 0, TAG+"=>getView: " + position);
            ViewHolder vh = null;
            // Rows are inflated only when no recycled view is offered, and the ViewHolder in the
            // tag saves repeated findViewById lookups.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.inc_rl_eventlist_row_item, null);
                vh.image = (ImageView) convertView.findViewById(R.id.imv_eventlist_rowitem_thumb);
                vh.title = (TextView) convertView.findViewById(R.id.tv_eventlist_rowitem_title);
                vh.time = (TextView) convertView.findViewById(R.id.tv_eventlist_rowitem_time);
                vh.content = (TextView) convertView.findViewById(R.id.tv_eventlist_rowitem_content);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Reads the list directly, relying on the ListView asking only for positions below
            // getCount.
            EventItem ei = mArrayItems.get(position);
            vh.title.setText(ei.getTitle());
            vh.content.setText(Html.fromHtml(ei.getContent()));
            // The event time is formatted through the row time string resource.
            vh.time.setText(ei.getEventTimeByFormatString(getResources(), R.string.eventlist_rowitem_time)) ;
			
            String imageUrl = "";
            if (ei.getmImage() != null) {
                imageUrl = ei.getmImage();
            } else if (ei.getmUrlImage() != null && ei.getmUrlImage().size() > 0) {
                imageUrl = ei.getmUrlImage().get(0).getImageUrl();
            }
            // With no URL, the launcher icon is passed as the placeholder, while a real URL is
            // loaded with no placeholder.
            if (imageUrl.equals("")){
                UrlImageViewHelper.setUrlDrawable(vh.image, imageUrl, R.drawable.ic_launcher);
            } else {
                UrlImageViewHelper.setUrlDrawable(vh.image, imageUrl);
            }
            return convertView;
        }
		
        /**
         * Holds one row's child views and is stored as that row's tag.
         */
        protected class ViewHolder {
            ImageView image;
            TextView title;
            TextView time;
            TextView content;
        }
    }
}
