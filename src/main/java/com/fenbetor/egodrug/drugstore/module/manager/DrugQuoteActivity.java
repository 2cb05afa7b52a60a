/*
 * Lists platform medicines page by page, searches them by typed or scanned name, and turns a
 * picked drug plus a confirmed price into a quote. Pull-to-refresh and load-more go through
 * refreshList, loadDrugList and searchDrugs, which share drugList, the two page counters and the
 * isSearching flag that picks which paged query runs. Tapping a drug opens a PriceAlertDialog, and
 * its confirmation lands in onPriceConfirmed, which may first save or update the drug on the
 * server. In prescribe mode the chosen drug is returned to the caller and the screen closes.
 * Otherwise the selected drugs are posted as an offer, sent as a chat message to the consulting
 * user and announced by a push request, after which the screen finishes.
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoicePlayClickListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.http.RequestCallback;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.imagepreview.ImgPreviewActivity;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MedicineApi2;
import com.fenbetor.egodrug.drugstore.api.ShopOfferApi;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.model.OutpatientMedicine;
import com.fenbetor.egodrug.drugstore.model.PlatformQuote;
import com.fenbetor.egodrug.drugstore.model.QuoteHistory;
import com.fenbetor.egodrug.drugstore.model.ScanResultModel;
import com.fenbetor.egodrug.drugstore.module.barCode.ScanActivity;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.DrugQuote;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.PriceAlertDialog;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.VoicePlayer;
import com.fenbetor.egodrug.drugstore.module.manager.ReportMissing.MedicineReportMissingDetailActivity;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.DrugListAdapter2;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.QuoteAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapters call back into this class for deletions, selection changes and drug taps, and the
 * price dialog calls back with confirmed prices. This keeps every network call and screen change
 * in the activity rather than in the adapters or the dialog.
 */
public class DrugQuoteActivity extends BaseActivity implements
        View.OnFocusChangeListener,
        View.OnKeyListener,
        AbsListView.OnScrollListener, PriceAlertDialog.Builder.PriceAlertListener,
        QuoteAdapter.QuoteDeleteListener,
        DrugListAdapter2.DrugListListener {

    private EditText searchEdit;
    private TextView searchButton;
    protected Button addButton;

    private PtrClassicFrameLayout pullRefreshLayout;
    private ImageView qrButton;

    private EndlessListView endlessListView;
    private DrugListAdapter2 quoteAdapter;
    /**
     * Passed to the DrugListAdapter2 constructor in initViews. It is switched back to false in
     * loadDrugList whenever a reload leaves the list empty.
     */
    protected boolean multiSelect = false;

    /**
     * The true default never takes effect, because readIntentExtras overwrites it with the intent
     * extra, which defaults to false. When it is true, the main adapter goes multi-select and the
     * popup quote list gets its own QuoteAdapter.
     */
    protected boolean isChoosing = true;

    /**
     * Only ever reset to false, in updateChooseMode, when multi-select is on and nothing is
     * selected.
     */
    private Boolean allSelected = false;

    private Boolean ready = true;

    /**
     * The order of calls matters here. initListViews must run before initViews, because initViews
     * attaches the adapter to the list view that initListViews looks up. readIntentExtras must run
     * after both, because it calls into quoteAdapter and chooseListView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ifScan) {
            startScan();
        }
        setContentView(R.layout.activity_drug_quote);
        initListViews();
        initViews();

        readIntentExtras();


        // Prescribe mode hides the quote container and zeroes the refresh layout's top margin so
        // the list sits right under the prescribe header. It prefills the search box with the
        // requested common name and sets isSearching. The first refresh then runs searchDrugs with
        // that name instead of loading the plain list: onResume calls autoRefresh, which leads to
        // onRefreshBegin, then refreshList, then searchDrugs.
        if (isPrescribe) {
            quoteContainer.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pullRefreshLayout.getLayoutParams();
            params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
            pullRefreshLayout.setLayoutParams(params);
            bindPrescribeView();
            searchEdit.setText(outpatientMedicine.getCommonName());
            isSearching = true;
        } else {
            bindHistoryView();
        }
        // This HUD is dismissed by the first loadDrugList or searchDrugs response that arrives.
        progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("请稍候...").show();
    }

    /**
     * Copies the launch flags into fields, each defaulting to false when the extra is absent.
     * Because it runs after initViews, its setSelectable and setMultiSelect calls override the
     * values that updateChooseMode applied there.
     */
    private void readIntentExtras() {
        ifAdding = getIntent().getBooleanExtra("ifAdding", false);

        isChoosing = getIntent().getBooleanExtra("isChoosing", false);

        ifScan = getIntent().getBooleanExtra("ifScan", false);

        isPrescribe = getIntent().getBooleanExtra("isPrescribe", false);

        if(isPrescribe) {
            // The requested medicine feeds both bindPrescribeView and the prefilled search text in
            // onCreate. Row checkboxes are made unselectable because prescribe mode returns a
            // single drug through finishWithResult.
            outpatientMedicine = (OutpatientMedicine) getIntent().getSerializableExtra("outpatientMedicine");
            quoteAdapter.setSelectable(false);
        }

        // history is read only when the screen is not in adding mode. bindHistoryView,
        // submitQuote, sendQuoteMessage and finishOffer all dereference it, so any launch that
        // reaches those methods must carry the extra.
        if (!ifAdding) {
            history = (QuoteHistory) getIntent().getSerializableExtra("history");
        }

        // Choosing mode needs history to carry a user, because the chat recipient id is taken from
        // it here. The recipient is later used as the message receipt and to find the conversation
        // in sendQuoteMessage.
        if (isChoosing) {
            huanxinId = history.getUser().getHuanxinid();
            quoteAdapter.setMultiSelect(true);
            quoteAdapter.setSelectable(false);
            chooseAdapter = new QuoteAdapter(this);
            chooseListView.setAdapter(chooseAdapter);
        }
    }

    /**
     * Asks for confirmation before removing a quote by its shop medicine id. AlertView reports
     * position 0 for the first entry of the others array, which is the single confirm button, so
     * cancelling does nothing.
     */
    @Override
    public void onDelete(final long shopMedicineId, String name) {
        AlertView alertView = new AlertView("提示", String.format("确定删除\"%s\"?", name), "取消",
                new String[]{"确定"},
                null,
                context, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    quoteAdapter.removeQuote(shopMedicineId);
                    // Pushes the remaining quotes into the popup adapter. The popup is re-laid out
                    // only if any quotes remain; otherwise it is hidden, so an empty popup never
                    // stays open.
                    List<DrugQuote> quotePriceList = quoteAdapter.getQuotePriceList();
                    chooseAdapter.setDrugs(quotePriceList);
                    if (quotePriceList.size() > 0) {
                        showQuoteList();
                    } else {
                        quoteListLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        alertView.show();
    }

    /**
     * Syncs the adapter with the multiSelect flag and makes rows selectable. When multi-select is
     * on but nothing is selected, it also clears allSelected and greys both tabs.
     */
    private void updateChooseMode() {
        if (multiSelect && quoteAdapter.getSelectedCount() == 0) {
            allSelected = false;
            leftTab.setBackgroundResource(R.color.pinkishGreyTwo);
            rightTab.setBackgroundResource(R.color.pinkishGreyTwo);
        }
        quoteAdapter.setMultiSelect(multiSelect);
        quoteAdapter.setSelectable(true);
    }

    /**
     * The popup that shows the current quotes above the list. It is toggled by the quote-list
     * button and hidden by quote_clean, dismissMaskView, or a delete that empties it.
     */
    private RelativeLayout quoteListLayout;

    /**
     * Looks up the search bar, list, quote bar and popup views, and wires this activity as their
     * click, key, focus and text listener. It must run after initListViews, since it uses
     * endlessListView.
     */
    protected void initViews() {
        qrButton = (ImageView) findViewById(R.id.imageView_qr);
        qrButton.setVisibility(View.VISIBLE);
        qrButton.setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.module_edit_title);
        searchEdit.setHint("搜索平台药品");
        searchEdit.setOnFocusChangeListener(this);
        searchEdit.setOnKeyListener(this);
        searchEdit.addTextChangedListener(searchWatcher);

        searchButton = (TextView) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        clearButton = (ImageView) findViewById(R.id.imageView_textclean);
        clearButton.setOnClickListener(this);

        // The adapter is also registered as the item click listener, so row taps reach the adapter
        // first rather than this activity.
        quoteAdapter = new DrugListAdapter2(multiSelect, this);
        quoteAdapter.setShowCheckbox(true);
        endlessListView.setAdapter(quoteAdapter);
        endlessListView.setOnItemClickListener(quoteAdapter);

        quoteBar = (RelativeLayout) findViewById(R.id.relativeLayout_quote);
        quoteContainer = (LinearLayout) findViewById(R.id.quoteLayout);

        chooseListView = (ListView) findViewById(R.id.listView_choose);
        emptyLayout = (RelativeLayout) findViewById(R.id.relativeLayout_empty);

        noDrugText = (TextView) findViewById(R.id.textView_nodrug);

        addButton = (Button) findViewById(R.id.button_add);
        addButton.setOnClickListener(this);

        // Must follow the adapter creation above, since updateChooseMode calls into quoteAdapter.
        updateChooseMode();

        quoteCountView = (TextView) findViewById(R.id.View_quote_count);
        quoteCountText = (TextView) findViewById(R.id.textView_quote_count);

        findViewById(R.id.quote_clean).setOnClickListener(this);

        findViewById(R.id.imageButton_quote_list).setOnClickListener(this);

        quoteListLayout = (RelativeLayout) findViewById(R.id.relativeLayout_list);
    }

    private LinearLayout quoteContainer;
    private RelativeLayout leftTab;
    private RelativeLayout rightTab;
    private RelativeLayout emptyLayout;
    private TextView noDrugText;

    private QuoteHistory history;

    private TextView quoteCountView;
    private TextView quoteCountText;
    private RelativeLayout quoteBar;
    private ListView chooseListView;
    private QuoteAdapter chooseAdapter;

    private ImageView clearButton;

    /**
     * Shows the clear button only while the trimmed text is non-empty. Text of only spaces, such
     * as "   ", keeps the button hidden.
     */
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (searchEdit.getText().toString().trim().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Fills the prescribe header with the request's order number, the medicine name with its total
     * quantity, the usage and specification, and a fixed remark.
     */
    private void bindPrescribeView() {
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.lt_prescribe);
        TextView orderNO = (TextView) findViewById(R.id.orderNO);

        TextView requestDrugName = (TextView) findViewById(R.id.textView_drugName1);
        TextView requestSpec = (TextView) findViewById(R.id.textView_drugName1_spec1);
        TextView remark = (TextView) findViewById(R.id.remark);
        parentLayout.setVisibility(View.VISIBLE);

        // The order extra is zero-based and shown plus one, so a missing extra displays 1.
        // finishWithResult echoes the raw value back to the caller.
        orderNO.setText(String.format("%d", getIntent().getIntExtra("order", 0) + 1));
        // Builds a string of the form name（共N unit）, using full-width brackets.
        String colorString = String.format("%s（共%d%s）",
                outpatientMedicine.getCommonName(), outpatientMedicine.getTotalQuantity(), outpatientMedicine.getTotalUnit());

        SpannableStringBuilder builder = new SpannableStringBuilder(colorString);
        ForegroundColorSpan charcoalGreySpan = new ForegroundColorSpan(context.getResources().getColor(R.color.charcoalGrey));
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.jadeGreenTwo));
        // The split is taken from the last occurrence of 共, so the character appearing inside the
        // name does not move it. Grey covers from the start up to but excluding 共; green covers
        // from just after 共 up to but excluding the closing bracket. For example, "A（共2盒）" has
        // length 6 and startIndex 2, so grey spans [0,2) = "A（" and green spans [3,5) = "2盒".
        int startIndex = colorString.lastIndexOf("共");
        builder.setSpan(charcoalGreySpan, 0, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(greenSpan, startIndex+1, colorString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        requestDrugName.setText(builder);

        requestSpec.setText(String.format("%s %s", outpatientMedicine.getMethodDetail(), outpatientMedicine.getSpecification()));

        remark.setText("备注：报完价未上架的自动上架");
    }
    /**
     * Renders the consultation request being quoted. It shows the delivery row only when
     * isdelivery is 1 and the text only when non-empty, then picks a layout by resource type code:
     * 1 for text, 2 for text with image, 3 for voice.
     */
    private void bindHistoryView() {
        TextView textViewDrugName = (TextView) findViewById(R.id.textView_drugName);
        LinearLayout linearLayout_text_images = (LinearLayout) findViewById(R.id.linearLayout_text_images);
        RelativeLayout relativeLayout_qimages = (RelativeLayout) findViewById(R.id.relativeLayout_qimages);
        LinearLayout linearLayout_voice = (LinearLayout) findViewById(R.id.linearLayout_voice);

        ImageView qimage0 = (ImageView) findViewById(R.id.imageView_q0);

        TextView textView_percentage = (TextView) findViewById(R.id.tv_length);
        ImageView imageView_voice = (ImageView) findViewById(R.id.iv_voice);
        ImageView imageView_read_status = (ImageView) findViewById(R.id.iv_unread_voice);
        ProgressBar progressBar_pb = (ProgressBar) findViewById(R.id.pb_sending);
        ImageView downloadImageView = (ImageView) findViewById(R.id.iv_download);

        LinearLayout deliveryLayout = (LinearLayout) findViewById(R.id.deliveryLayout);

        Integer isDelivery = history.getIsdelivery();
        deliveryLayout.setVisibility(isDelivery == 1 ? View.VISIBLE : View.GONE);

        if (history.getContent() != null && history.getContent().length() > 0) {
            textViewDrugName.setVisibility(View.VISIBLE);
            textViewDrugName.setText(history.getContent());
        } else {
            textViewDrugName.setVisibility(View.GONE);
        }

        //图片Layout
        if (Integer.parseInt(history.getResourceTypeCode()) == 1) {
            //图文
            linearLayout_text_images.setVisibility(View.VISIBLE);
            relativeLayout_qimages.setVisibility(View.GONE);
            linearLayout_voice.setVisibility(View.GONE);
        } else if (Integer.parseInt(history.getResourceTypeCode()) == 2) {
            //图片
            linearLayout_text_images.setVisibility(View.VISIBLE);
            relativeLayout_qimages.setVisibility(View.VISIBLE);

            // A locally downloaded file is decoded directly. Otherwise the remote resource is
            // loaded through Glide with a disk cache, showing the default image until it arrives.
            if (history.getDownloadPath() != null) {
                String localPath = history.getDownloadPath();
                Bitmap bm = BitmapFactory.decodeFile(localPath);
                qimage0.setImageBitmap(bm);
            } else {
                qimage0.setImageResource(R.drawable.default_image);
                String urlPath = history.getResourcesLocal();
                Glide.with(context).load(urlPath).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_image).into(qimage0);
            }
            // The preview uses the same local-first preference as the thumbnail, through
            // previewImage.
            qimage0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewImage(history);
                }
            });
            linearLayout_voice.setVisibility(View.GONE);
        } else if (Integer.parseInt(history.getResourceTypeCode()) == 3) {
            //语音
            linearLayout_voice.setVisibility(View.VISIBLE);
            linearLayout_text_images.setVisibility(View.GONE);
            // The voice length is shown as a number followed by a double-quote mark, so 5 becomes
            // 5". A length of zero or less makes the label INVISIBLE rather than GONE, so the row
            // keeps its layout.
            int len = history.getVoiceLen();
            if (len > 0) {
                String lengthString = history.getVoiceLen() + "\"";
                textView_percentage.setText(lengthString);
                textView_percentage.setVisibility(View.VISIBLE);
            } else {
                textView_percentage.setVisibility(View.INVISIBLE);
            }
            // VoicePlayer handles taps on the voice icon and receives the read marker, download
            // icon and progress bar views it updates.
            imageView_voice.setOnClickListener(new VoicePlayer(history, imageView_voice, imageView_read_status, downloadImageView
                    , progressBar_pb, null, context));
            // If the shared voice player is already playing this same message, the animated
            // drawable is started. This keeps the playing state visible when the view is rebound;
            // any other case shows the static icon.
            if (EaseChatRowVoicePlayClickListener.playMsgId != null
                    && EaseChatRowVoicePlayClickListener.playMsgId.equals(history.getMsgId())
                    && EaseChatRowVoicePlayClickListener.isPlaying) {
                imageView_voice.setImageResource(R.drawable.voice_from_icon);
                AnimationDrawable voiceAnimation = (AnimationDrawable) imageView_voice.getDrawable();
                voiceAnimation.start();
            } else {
                imageView_voice.setImageResource(R.drawable.ego_voice3);
            }
        }
    }

    /**
     * Chooses the local download path when present and the remote resource path otherwise, then
     * opens the full-screen preview.
     */
    private void previewImage(QuoteHistory history) {
        String path = "";
        if (history.getDownloadPath() != null) {
            path = history.getDownloadPath();
        } else {
            path = history.getResourcesLocal();
        }
        ImgPreviewActivity.start(context, path);
    }

    /**
     * Decides whether refresh and load-more run searchDrugs with searchPageIndex or loadDrugList
     * with pageIndex. It is set by submitSearch, startScan and prescribe mode, and cleared by the
     * search button and MEDICINE_CHANGE.
     */
    private boolean isSearching;

    /**
     * Wires pull-to-refresh and load-more to the paged queries. It must run before initViews,
     * which attaches the adapter to the list found here.
     */
    private void initListViews() {
        pullRefreshLayout = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
        endlessListView = (EndlessListView) findViewById(R.id.lv_endlistview);
        endlessListView.setBackgroundColor(0xffd6d6d6);

        pullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                refreshList();
            }
        });
        // Load-more advances the counter of the active mode before fetching. The fetch rolls the
        // counter back if the page comes back empty or fails, so the next load-more retries the
        // same page.
        endlessListView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isSearching) {
                    searchPageIndex++;
                    searchDrugs();
                } else {
                    pageIndex++;
                    loadDrugList();
                }
            }
        });
        // Lets the refresh layout intercept touches again only when the first row is fully at the
        // top. A pull therefore starts a refresh only from the top of the list, not mid-scroll.
        endlessListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    View topChildView = endlessListView.getChildAt(0);
                    if (topChildView != null && topChildView.getTop() == 0) {
                        pullRefreshLayout.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        });
    }

    /**
     * Every resume reloads page 1 of the active mode, including a return from the scan, report or
     * preview screens. If a refresh is already running, it reloads directly; otherwise it triggers
     * autoRefresh after 100 ms, which ends in refreshList.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pullRefreshLayout.isRefreshing()) {
            refreshList();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshLayout.autoRefresh();
                }
            }, 100);
        }
    }

    /**
     * Rows accumulated across pages and handed whole to the adapter. Page 1 responses,
     * submitSearch, startScan, the search button and MEDICINE_CHANGE clear it.
     */
    private List<DrugBean> drugList = new ArrayList<>();
    private List<DrugBean> selectedDrugs = new ArrayList<>();
    /**
     * Both page counters are 1-based and are never decremented below 1.
     */
    private int pageIndex = 1;
    private int searchPageIndex = 1;
    private Integer totalCount = 0;
    /**
     * Cached height of one popup row, measured once in showQuoteList; 0 means it has not been
     * measured yet.
     */
    private int itemHeight = 0;

    /**
     * Hold the last trimmed search text sent by searchDrugs.
     */
    private String searchText;
    private String queryText = "";
    /**
     * Fetches one page of the unfiltered medicine list. It sends only currentIndex and no
     * queryText, then updates the list, the empty state and the load-more flag from the reply.
     */
    private void loadDrugList() {
        Map params = new HashMap();
        params.put("currentIndex", pageIndex);
        MedicineApi2.searchPlatformMedicine(params, new ResponseCallback(this) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (progressHud != null) {
                    progressHud.dismiss();
                }

                // The list is cleared only when the page 1 reply arrives, so the old rows stay
                // visible during a refresh of the plain list.
                if (pageIndex == 1) {
                    drugList.clear();
                }

                if (response.getReturnCode() == 1) {
                    List<DrugBean> drugs = (List<DrugBean>) response.getData();
                    if (drugs != null && drugs.size() > 0) {

                        drugList.addAll(drugs);

                        // A page with fewer than 20 rows is treated as the last one. With 45
                        // items, pages of 20, 20 and 5 arrive and the third disables load-more.
                        // With exactly 40, load-more stays on after page 2, the third request
                        // returns nothing, and pageIndex rolls back to 2.
                        if (drugs.size() < 20) {
                            endlessListView.setCanLoadMore(false);
                        } else {
                            endlessListView.setCanLoadMore(true);
                        }

                        quoteAdapter.setDrugs(drugList);
                    } else {
                        // An empty or rejected page undoes the increment made in onLoadMore. Page
                        // 1 stays at 1.
                        if (pageIndex > 1)
                            pageIndex--;
                    }

                } else {
                    if (pageIndex > 1)
                        pageIndex--;
                }

                // The prescribe remark is shown only while there are rows to quote.
                if (drugList.size() > 0) {
                    pullRefreshLayout.setVisibility(View.VISIBLE);
                    if(isPrescribe) {
                        findViewById(R.id.remark).setVisibility(View.VISIBLE);
                    }
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    pullRefreshLayout.setVisibility(View.GONE);
                    if(isPrescribe) {
                        findViewById(R.id.remark).setVisibility(View.GONE);
                    }
                    emptyLayout.setVisibility(View.VISIBLE);

                    // An empty list reveals the report-missing button and switches multi-select
                    // off, so an empty screen never stays in choose mode.
                    addButton.setVisibility(View.VISIBLE);
                    if (multiSelect) {
                        multiSelect = !multiSelect;
                        updateChooseMode();
                    }
                }
                pullRefreshLayout.refreshComplete();
                endlessListView.loadMoreComplete();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 100);
            }

            // A failed request rolls back the page counter and stops both spinners, leaving the
            // rows already loaded in place.
            @Override
            public void onError(VolleyError error) {
                if (pageIndex > 1)
                    pageIndex--;
                pullRefreshLayout.refreshComplete();
                endlessListView.loadMoreComplete();
            }
        });
    }

    /**
     * Runs the paged search. The box is re-read on every call, so a load-more searches whatever
     * the box holds at that moment, even if it was edited after the first page.
     */
    void searchDrugs() {
        searchText = searchEdit.getText().toString().trim();
        queryText = searchText;
        Map params = new HashMap();
        params.put("currentIndex", searchPageIndex);
        params.put("queryText", queryText);

        MedicineApi2.searchPlatformMedicine(params, new ResponseCallback(this) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (progressHud != null) {
                    progressHud.dismiss();
                }

                // Same page-1 clearing, page-size rule and rollback as loadDrugList, applied to
                // searchPageIndex.
                if (searchPageIndex == 1) {

                    drugList.clear();
                }
                if (response.getReturnCode() == 1) {

                    List<DrugBean> drugs = (List<DrugBean>) response.getData();
                    if (drugs != null && drugs.size() > 0) {
                        drugList.addAll(drugs);
                        if (drugs.size() < 20) {
                            endlessListView.setCanLoadMore(false);
                        } else {
                            endlessListView.setCanLoadMore(true);
                        }
                        quoteAdapter.setDrugs(drugList);
                    } else {
                        if (searchPageIndex > 1)
                            searchPageIndex--;
                    }
                } else {
                    if (searchPageIndex > 1)
                        searchPageIndex--;
                }
                // An empty search result shows the report-missing button and registers this
                // activity on EventBus, so a later MEDICINE_CHANGE event reaches
                // onEventMainThread. Registration happens only here, is skipped if already
                // registered, and is undone in onDestroy.
                if (drugList.size() == 0) {
                    pullRefreshLayout.setVisibility(View.GONE);
                    if(isPrescribe) {
                        findViewById(R.id.remark).setVisibility(View.GONE);
                    }
                    emptyLayout.setVisibility(View.VISIBLE);

                    addButton.setVisibility(View.VISIBLE);

                    if (!EventBus.getDefault().isRegistered(DrugQuoteActivity.this)) {
                        EventBus.getDefault().register(DrugQuoteActivity.this);
                    }

                } else {
                    pullRefreshLayout.setVisibility(View.VISIBLE);
                    if(isPrescribe) {
                        findViewById(R.id.remark).setVisibility(View.VISIBLE);
                    }
                    emptyLayout.setVisibility(View.GONE);
                }
                pullRefreshLayout.refreshComplete();
                endlessListView.loadMoreComplete();
            }

            @Override
            public void onError(VolleyError error) {
                if (searchPageIndex > 1)
                    searchPageIndex--;
                pullRefreshLayout.refreshComplete();
                endlessListView.loadMoreComplete();

            }
        });
    }

    /**
     * Scan type 0 carries a medicine: its name fills the box with the cursor at the end, and
     * search mode is reset to page 1. Other scan types are ignored. No fetch starts here; the
     * search runs on the next refresh, such as the one onResume starts when this screen comes
     * back.
     */
    private void startScan() {
        ScanActivity.startScan(this, new ScanActivity.ScanResultListener() {
            @Override
            public void onResult(ScanResultModel result) {
                if (result.getScanType() == 0) {
                    DrugBean medicine = result.getMedicine();
                    searchEdit.setText(medicine.getMedicineName());
                    searchEdit.setSelection(searchEdit.getText().toString().length());
                    isSearching = true;
                    drugList.clear();
                    quoteAdapter.clearSelection();
                    searchPageIndex = 1;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // btn_search is the cancel control of the search bar. It hides the keyboard, empties the
        // box, leaves search mode and reloads page 1 of the unfiltered list under a HUD.
        switch (v.getId()) {
            case R.id.btn_search:
                emptyLayout.setVisibility(View.GONE);
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                searchButton.setVisibility(View.GONE);
                searchEdit.clearFocus();
                searchEdit.setText("");
                isSearching = false;
                drugList.clear();
                quoteAdapter.clearSelection();
                pageIndex = 1;
                progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("请稍候...").show();
                loadDrugList();
                break;
            // Opens the report-missing screen when no medicine matches.
            case R.id.button_add:
                MedicineReportMissingDetailActivity.start(context);
                break;
            // Toggles the popup quote list. Opening it re-reads the quotes and re-measures its
            // height in showQuoteList.
            case R.id.imageButton_quote_list:
                if (quoteListLayout.getVisibility() == View.GONE) {
                    showQuoteList();
                } else {
                    quoteListLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.imageView_qr:
                startScan();
                break;
            case R.id.imageView_textclean:
                searchEdit.setText("");
                clearButton.setVisibility(View.INVISIBLE);
                break;
            // Clears every selection in the main adapter and hides the popup.
            case R.id.quote_clean:
                quoteAdapter.setAllSelected(false);
                quoteAdapter.refreshSelection();
                quoteListLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * MEDICINE_CHANGE runs the same reset as the search-bar cancel: it empties the box, leaves
     * search mode, clears the list and reloads page 1 of the unfiltered list. Every other event
     * type is ignored.
     */
    @Subscribe
    public void onEventMainThread(EventMessage message) {
        switch (message.getEventType()) {
            case "MEDICINE_CHANGE":
                emptyLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                searchEdit.clearFocus();
                searchEdit.setText("");
                isSearching = false;
                drugList.clear();
                quoteAdapter.clearSelection();
                pageIndex = 1;
                progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("请稍候...").show();
                loadDrugList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectionReset() {

    }

    /**
     * When true, history is not read from the intent.
     */
    private boolean ifAdding;
    private boolean ifScan;

    /**
     * Set from the launch intent. It switches the screen to returning one drug through
     * finishWithResult instead of sending a quote.
     */
    private boolean isPrescribe;
    private OutpatientMedicine outpatientMedicine;

    @Override
    public void onSelectionEmpty() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * When the screen stops while showing a voice request, outside prescribe mode, it posts a
     * voice_playing event on EventBus.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!isPrescribe && history != null && Integer.parseInt(history.getResourceTypeCode()) == 3) {
            EventMessage message = new EventMessage();
            message.setEventType("voice_playing");
            EventBus.getDefault().post(message);
        }
    }

    /**
     * The isRegistered check is needed because registration happens only after an empty search, so
     * many instances are never registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Request 22 refreshes only on result code 33. Request 33 refreshes under a HUD on RESULT_OK.
     * quoteRequestCode adds the returned drug and price as a quote on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22) {
            if (resultCode == 33) {

                refreshList();
            }
        } else if (requestCode == 33) {
            if (resultCode == RESULT_OK) {
                // 设置进度提醒
                progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("请稍候...").show();
                refreshList();
            }
        } else if (requestCode == quoteRequestCode) {
            if (resultCode == RESULT_OK) {
                PlatformQuote drug = (PlatformQuote) data.getSerializableExtra("drug");
                quoteAdapter.addQuote(drug.getDrugBean(), drug.getPrice());
            }
        }

    }

    /**
     * Acts only on the key-up of Enter, so one press searches once. An empty box shows a prompt
     * instead. Returning false lets the EditText still process the key.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            if (searchEdit.getText().toString().trim().length() < 1) {
                showMessage("请输入搜索关键字");
                return false;
            }
            submitSearch();
        }
        return false;
    }

    /**
     * Re-checks for an empty box because it also hides the keyboard first. It then clears rows and
     * selection and resets to page 1 before searching, so results replace the list rather than
     * append to it.
     */
    private void submitSearch() {
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (searchEdit.getText().toString().trim().length() < 1) {
            showMessage("请输入搜索关键字");
            return;
        }
        progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("请稍候...").show();
        isSearching = true;
        drugList.clear();
        quoteAdapter.clearSelection();

        searchPageIndex = 1;

        searchDrugs();
    }

    /**
     * Focus reveals the cancel button. Losing focus does not hide it; only its own click or
     * MEDICINE_CHANGE does.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus == true) {
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Always clears the selection. Search mode empties the list at once, while the plain list is
     * emptied only when its page 1 reply arrives.
     */
    private void refreshList() {
        quoteAdapter.clearSelection();

        if (isSearching) {
            searchPageIndex = 1;
            drugList.clear();
            searchDrugs();
        } else {
            pageIndex = 1;
            loadDrugList();
        }
    }

    /**
     * Holds only the most recently opened price dialog, which onPriceConfirmed and onClose
     * dismiss.
     */
    private PriceAlertDialog quoteDialog;
    private String huanxinId;

    /**
     * Request code matched in onActivityResult to add a returned drug as a quote.
     */
    private int quoteRequestCode = 303;

    /**
     * Asks for confirmation before sending; position 0 is the confirm button.
     */
    public void onQuoteClicked(View view) {
        AlertView alertView = new AlertView("确定发送报价？", null, "取消",
                new String[]{"确定"},
                null,
                this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    submitQuote();
                }
            }
        });
        alertView.show();
    }

    /**
     * Posts the offer with shopInfoId, msgId, a detail list and a total. Each selected drug is
     * sent with quantity 1 and its own price, or, when that is 0 or less, the price from the quote
     * list with the same shop medicine id. For example, A at 12.5 plus B at 0 with a quote of 8
     * gives totalPrice 20.5. A drug with neither price is sent without price keys and adds nothing
     * to the total.
     */
    private void submitQuote() {

        UserInfo shopInfo = UserInfo.getInstance();
        JSONObject saveObject = new JSONObject();
        try {
            saveObject.put("shopInfoId", shopInfo.getDrugstoreInfo().getShopInfoId());
            saveObject.put("msgId", history.getMsgId());
            float totalPrice = 0;
            List<DrugBean> drugArray = quoteAdapter.getSelectedDrugs();
            List<DrugQuote> quotePriceList = quoteAdapter.getQuotePriceList();

            JSONArray drugs = new JSONArray();
            for (DrugBean drug : drugArray) {
                JSONObject drugObject = new JSONObject();
                drugObject.put("quantity", 1);
                drugObject.put("shopMedicineId", drug.getShopMedicineId());
                if (drug.getPrice() > 0) {
                    drugObject.put("totalPrice", drug.getPrice());
                    drugObject.put("price", drug.getPrice());

                    totalPrice += drug.getPrice();
                } else {
                    // 药品本身无价格时使用报价列表中的价格
                    for (DrugQuote quotePrice : quotePriceList) {
                        if (quotePrice.getShopMedicineId() == drug.getShopMedicineId().intValue()) {
                            drugObject.put("totalPrice", quotePrice.getPrice());
                            drugObject.put("price", quotePrice.getPrice());
                            totalPrice += quotePrice.getPrice();
                            break;
                        }
                    }
                }
                drugs.put(drugObject);
            }
            saveObject.put("shopOfferDetailList", drugs);
            saveObject.put("totalPrice", totalPrice);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }//解析错误

        progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("请稍候...").show();
        // On returnCode 1, the HUD stays up and handler message 33 starts sendQuoteMessage. Any
        // other code dismisses the HUD and shows the server's returnMsg.
        postRequest("shop/auth/im/medicine/offer/save", new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.getInt("returnCode") == 1) {
                        handler.sendEmptyMessage(33);
                    } else {
                        if (progressHud != null) {
                            progressHud.dismiss();
                        }
                        showMessage(object.getString("returnMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressHud != null) {
                        progressHud.dismiss();
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                if (progressHud != null) {
                    progressHud.dismiss();
                }
                showMessage("请求失败");
            }

            @Override
            public void onNetworkError() {
                if (progressHud != null) {
                    progressHud.dismiss();
                }
                showMessage("网络出错");
            }

            @Override
            public void onTimeout() {
                if (progressHud != null) {
                    progressHud.dismiss();
                }
                showMessage("网络超时");
            }
        }, saveObject);
    }

    /**
     * Sequences the send flow on the thread that created it. Message 33 follows a saved offer and
     * sends the chat message; message 9 follows a delivered message and runs finishOffer. Posting
     * 9 from the chat callback moves finishOffer onto that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 33:
                    sendQuoteMessage();
                    break;

                case 9:
                    finishOffer();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends the quote to the consulting user as a chat message carrying the shop profile, the
     * selected drugs and the consultation ids.
     */
    private void sendQuoteMessage() {
        List<DrugBean> tempdrugs = quoteAdapter.getSelectedDrugs();
        // Only the list is copied, not the drugs. Filling in a zero price below therefore also
        // changes the beans held by the adapter.
        final List<DrugBean> drugArray = new ArrayList<>(tempdrugs);
        //没识别报价，取最新

        List<DrugQuote> quotePriceList = quoteAdapter.getQuotePriceList();

        // A drug with price 0 takes the price of the first quote with the same shop medicine id;
        // drugs without a match keep 0.
        for (DrugBean drug : drugArray) {
            if (drug.getPrice() == 0) {
                for (DrugQuote quotePrice : quotePriceList) {
                    if (drug.getShopMedicineId().intValue() == (quotePrice.getShopMedicineId())) {
                        drug.setPrice(quotePrice.getPrice());
                        break;
                    }
                }
            }
        }
        // The shop profile is serialized through Gson into a JSONObject so the drug list and ids
        // can be added to it.
        UserInfo shopInfo = UserInfo.getInstance();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(new Gson().toJson(shopInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray drugs = new JSONArray();
        for (DrugBean drug : drugArray) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(new Gson().toJson(drug));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            drugs.put(obj);
        }
        try {
            jsonObj.put("drugList", drugs);
            jsonObj.put("messageId", history.getMsgId());
            jsonObj.put("userConsultationId", history.getUserConsultationId());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Strips the password and push credential fields from the serialized profile, because the
        // whole object travels inside the message attribute.
        jsonObj.remove("huanxinpassword");
        jsonObj.remove("pushid");
        jsonObj.remove("pushpassword");
        jsonObj.remove("loginPassword");

        // A text message whose TYPE attribute marks it as a quote. quoteReply carries the JSON
        // payload, notification is suppressed, and the receipt is the consulting user's chat id.
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody txtBody = new EMTextMessageBody("询药报价");
        message.addBody(txtBody);
        message.setAttribute("TYPE", "quote");
        message.setAttribute("isPrivate", "1");
        message.setAttribute("em_ignore_notification", true);
        message.setAttribute("quoteReply", jsonObj);
        message.setReceipt(huanxinId);

        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onError(int error, String msg) {
                if (progressHud != null) {
                    progressHud.dismiss();
                }
                Toast.makeText(DrugQuoteActivity.this, "发送失败，请重试！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            // After delivery, the message is removed from the local conversation, so the shop's
            // own chat history does not keep it.
            @Override
            public void onSuccess() {
                handler.sendEmptyMessage(9);
                EMConversation conver = EMClient.getInstance().chatManager().getConversation(huanxinId);
                conver.removeMessage(message.getMsgId());
            }

        });

        EMClient.getInstance().chatManager().sendMessage(message);

    }

    /**
     * Requests a push to the consulting user, whose response is only logged. It then returns the
     * message id to the caller and closes the screen.
     */
    private void finishOffer() {
        Map params = new HashMap();
        params.put("msg", "您有一条新的药店报价信息。");
        params.put("msgType", "xunyao");
        // The user id is sent as a decimal string inside a one-element list of maps.
        String userId = String.format("%d", history.getUserid());
        Map object = new HashMap();
        object.put("userid", userId);
        List<Map> ids = new ArrayList<>();
        ids.add(object);
        params.put("userids", ids);
        ShopOfferApi.pushShopOfferMsg(params, new ResponseCallback(this) {

            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    Log.i("JPUSH", response.toString());
                } else {
                    Log.i("JPUSH", response.getReturnMsg());
                }
            }
        });

        if (progressHud != null) {
            progressHud.dismiss();
        }

        // The launching intent is reused as the result, with messageId added, so the caller gets
        // back its own extras too.
        Intent intent = getIntent();
        intent.putExtra("messageId", history.getMsgId());
        setResult(RESULT_OK, intent);
        // OFFER_DONE is posted 500 ms later through the handler, which still runs it after
        // finish() because the handler lives on the main looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventMessage eventMessage = new EventMessage();
                eventMessage.setEventType("OFFER_DONE");
                eventMessage.setMessage(history.getMsgId());
                EventBus.getDefault().post(eventMessage);
            }
        }, 500);
        finish();
    }

    /**
     * Shows the selection badge and a "共N件药品" label for N selected drugs, and hides the bar when
     * none are selected.
     */
    private void updateSelectedCount() {

        List<DrugBean> selecteds = quoteAdapter.getSelectedDrugs();
        int count = selecteds.size();

        if (count > 0) {
            quoteCountView.setText(String.format("%d", count));
            quoteCountText.setText(String.format("共%d件药品", count));
            quoteBar.setVisibility(View.VISIBLE);
        } else {
            quoteBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the popup list to show at most three rows. With an itemHeight of 120 and 5 quotes, the
     * list is 360 px tall and scrolled to index 4; with 2 quotes it is 240 px.
     */
    private void showQuoteList() {
        List<DrugQuote> quotePriceList = quoteAdapter.getQuotePriceList();
        chooseAdapter.setDrugs(quotePriceList);

        // Measures the first row once with unspecified size specs and caches it. This needs at
        // least one quote while itemHeight is still 0.
        if (itemHeight == 0) {
            View listItem = chooseAdapter.getView(0, null, chooseListView);
            listItem.measure(0, 0);
            itemHeight = listItem.getMeasuredHeight();
        }

        int count = 0;
        if (quotePriceList != null) {
            count = quotePriceList.size();
        }

        if (count >= 3) {

            int height = itemHeight * 3;
            ViewGroup.LayoutParams params = chooseListView.getLayoutParams();
            params.height = height;
            chooseListView.setLayoutParams(params);

            chooseListView.setSelection(count - 1);
        } else {
            int height = itemHeight * count;
            ViewGroup.LayoutParams params = chooseListView.getLayoutParams();
            params.height = height;
            chooseListView.setLayoutParams(params);
        }
        quoteListLayout.setVisibility(View.VISIBLE);

    }

    /**
     * The count bar is updated only outside prescribe mode, where a single drug is returned
     * instead.
     */
    @Override
    public void onSelectionChanged(List<DrugBean> list) {
        if (!isPrescribe) {
            updateSelectedCount();
        }
    }

    /**
     * Opens the price dialog for the tapped drug, passing !isPrescribe as its third argument. The
     * confirmed price comes back through onPriceConfirmed.
     */
    @Override
    public void onDrugClicked(DrugBean drug) {
        PriceAlertDialog.Builder builder = new PriceAlertDialog.Builder(this,
                drug, !isPrescribe);
        quoteDialog = builder.create();
        quoteDialog.show();
    }

    @Override
    public void onEditPrice(DrugBean bean) {

    }

    /**
     * Handles three cases. A drug not yet in the shop is saved with the price and replaced by the
     * saved copy. An added drug at an unchanged price is used as is, with no server call. Any
     * other drug is updated on the server to added, with the new price only when it is above 0.
     * The price check is an exact float comparison, so a stored 9.9 confirmed as 9.9 takes the
     * local path.
     */
    @Override
    public void onPriceConfirmed(final DrugBean drug, final float quotePrice, final Boolean save, final int count) {

        quoteDialog.dismiss();
        if (!drug.isAdded()) {   //竞品库 未上架
            Map params = new HashMap();
            params.put("bmMedicineId", drug.getMedicineId());
            params.put("isAdded", 1);
            params.put("price", quotePrice);
            MedicineApi2.saveSingleMedicine(params, new ResponseCallback(this) {
                @Override
                public void onResponse(ResponseEntity response) {
                    if (response.getReturnCode() == 1) {
                        // The new shop drug replaces the old row at the same index, found through
                        // DrugBean equality, so the list keeps its order.
                        int oldIndex = drugList.indexOf(drug); //获取模型位置

                        DrugBean newDrug = (DrugBean) response.getData();  //获取新添加的药品
                        quoteAdapter.addQuote(newDrug, quotePrice);

                        drugList.remove(oldIndex);
                        drugList.add(oldIndex, newDrug);

                        if (isPrescribe) {
                            finishWithResult(newDrug, quotePrice, count);
                        } else {
                            // Outside prescribe mode the whole list is reloaded from page 1, so
                            // the row reflects the server's new state.
                            pullRefreshLayout.autoRefresh();
                        }
                    } else {
                        showMessage(response.getReturnMsg());
                    }
                }
            });
        } else if (drug.getPrice() == quotePrice) {
            if (isPrescribe) {
                finishWithResult(drug, quotePrice, count);
            } else {
                quoteAdapter.addQuote(drug, quotePrice);
            }
        } else {  //药店药品, 修改受否上架及价格

            Map params = new HashMap();
            params.put("isAdded", 1);
            params.put("shopMedicineId", drug.getShopMedicineId());
            if (quotePrice > 0) {
                params.put("price", quotePrice);
            }

            MedicineApi2.updateMedicine(params, new ResponseCallback(DrugQuoteActivity.this) {
                @Override
                public void onResponse(ResponseEntity response) {
                    if (response.getReturnCode() == 1) {
                        int oldIndex = drugList.indexOf(drug);
                        // The local bean is marked added and given the new price only after the
                        // server accepts the update. The row is then re-put at its index and the
                        // adapter redrawn.
                        drug.setAdded(1);
                        quoteAdapter.addQuote(drug, quotePrice);
                        drug.setPrice(quotePrice);
                        drugList.remove(oldIndex);
                        drugList.add(oldIndex, drug);
                        if (isPrescribe) {
                            finishWithResult(drug, quotePrice, count);
                        } else {
                            quoteAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(context, response.getReturnMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Hides the popup quote list; the View parameter is not used.
     */
    public void dismissMaskView(View v) {
        quoteListLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClose() {
        quoteDialog.dismiss();
    }


    /**
     * Returns the drug, price and quantity to the caller. The order extra is echoed unchanged, so
     * the caller can match the result to the row it launched from.
     */
    private void finishWithResult(DrugBean drugBean, float price, int quantity) {
        Intent intent = new Intent();
        intent.putExtra("drugInfo", drugBean);
        intent.putExtra("price", price);
        intent.putExtra("quantity", quantity);
        intent.putExtra("order", getIntent().getIntExtra("order", 0));
        setResult(RESULT_OK, intent);
        finish();
    }
}
