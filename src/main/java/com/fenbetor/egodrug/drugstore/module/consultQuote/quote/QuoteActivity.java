/*
 * Shows the pharmacy's incoming consultation requests in either quote mode or prescription mode,
 * with a segment control that switches between the pending list and the quoted list. Each load
 * sends a paged query whose filters depend on the mode and the tab. It matches every returned
 * record against the local chat store and marks that chat message read. The records are then
 * sorted by time or by distance and handed to the adapter. Refreshes start from a pull gesture,
 * the first resume, tab clicks, a Handler that ChatMessageManager posts to, and EventBus events.
 */
package com.fenbetor.egodrug.drugstore.module.consultQuote.quote;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.android.widget.tabview.SegmentView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MedicineApi2;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.ease.ChatActivity;
import com.fenbetor.egodrug.drugstore.model.ExtChatCustomInfo;
import com.fenbetor.egodrug.drugstore.model.QuoteHistory;
import com.fenbetor.egodrug.drugstore.module.chat.ChatMessageManager;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.adapter.QuoteAdapter;
import com.fenbetor.egodrug.drugstore.module.manager.DrugQuoteActivity;
import com.fenbetor.egodrug.drugstore.utils.QuoteSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QuoteActivity extends BaseActivity implements SegmentView.OnSegmentViewClickListener,
    QuoteAdapter.Callback {
  private SegmentView segmentView;
  private PtrClassicFrameLayout refreshLayout;
  private EndlessListView listView;
  /**
   * Holds the tab state (isToAccept), the sort direction (isAsc) and the mode, and is read
   * wherever those are needed; the handler replaces it when the mode switches, so no method should
   * keep an old reference.
   */
  QuoteAdapter quoteAdapter;
  private RelativeLayout noRecordLayout;
  private TextView emptyText;

  private ImageView distanceTag, timeTag;

  private ImageView emptyImage;

  /**
   * Accumulates the records of every page loaded since the last refresh; the same list is passed
   * to the adapter on each load.
   */
  private List<QuoteHistory> quoteList = new ArrayList<>();
  /**
   * One-based page index sent as currentIndex; refresh() resets it to 1, and a failed or empty
   * load-more steps it back.
   */
  private int currentPage = 1;

  /**
   * Guards onResume so the automatic first refresh and markMessagesRead run only on the first
   * resume.
   */
  private Boolean initialLoaded = false;
  //是否从push进入
  private Boolean fromPush = false;
  //是否是处方模式
  private Boolean prescribeMode = false;
  //距离排序
  private Boolean distanceSort = false;
  //时间排序
  private Boolean sortByTime = true;

  /**
   * Installed on ChatMessageManager in onCreate and removed in onDestroy; msg.what selects whether
   * to refresh the current list or first switch between quote and prescription mode.
   */
  @SuppressLint("HandlerLeak")
  private Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // Both branches act the same: refresh if the pending tab is showing, otherwise select tab
        // 0.
        case 5: {
          if (prescribeMode) {
            if (quoteAdapter.isToAccept()) {
              refresh();
            } else {
              segmentView.setSelectedIndex(0);
            }
          } else {
            if (quoteAdapter.isToAccept()) {
              refresh();
            } else {
              segmentView.setSelectedIndex(0);
            }
          }
          break;
        }
        case 6: {
          // A refresh is scheduled only when lastNoticeType matches the current mode, and it runs
          // 200 ms later on a new Handler.
          if (ChatMessageManager.lastNoticeType.equals("quote")) {
            if (!prescribeMode) {
              new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  refresh();
                }
              }, 200);
            }
          } else if (ChatMessageManager.lastNoticeType.equals("prescribe")) {
            if (prescribeMode) {
              new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  refresh();
                }
              }, 200);
            }
          }
          break;
        }
        case 10: {
          // Switches from prescription mode to quote mode with a fresh adapter on the pending tab;
          // fromPush is set so an empty first result shows the late-arrival toast.
          if (prescribeMode) {
            Boolean sourceIsToAccept = quoteAdapter.isToAccept();
            prescribeMode = false;
            quoteAdapter = new QuoteAdapter(context);
            quoteAdapter.setCallback(QuoteActivity.this);
            quoteAdapter.setPrescribeMode(prescribeMode);
            listView.setAdapter(quoteAdapter);
            listView.setOnItemClickListener(quoteAdapter);
            ChatMessageManager.unreadQuoteCount = 0;
            emptyText.setText(R.string.no_quote_msg);
            emptyImage.setImageResource(R.drawable.bg_noquote);
            fromPush = true;
            quoteAdapter.setToAccept(true);
            // The old adapter's tab decides the follow-up: refresh if it was already on the
            // pending tab, otherwise select tab 0.
            if (sourceIsToAccept) {
              refresh();
            } else {
              segmentView.setSelectedIndex(0);
            }
          } else {
            if (quoteAdapter.isToAccept()) {
              refresh();
            } else {
              segmentView.setSelectedIndex(0);
            }
          }
          break;
        }
        case 11: {
          // Mirror of the previous case, switching into prescription mode and clearing the unread
          // prescription count instead.
          if (prescribeMode) {
            if (quoteAdapter.isToAccept()) {
              refresh();
            } else {
              segmentView.setSelectedIndex(0);
            }
          } else {
            Boolean sourceIsToAccept = quoteAdapter.isToAccept();
            prescribeMode = true;
            quoteAdapter = new QuoteAdapter(context);
            quoteAdapter.setCallback(QuoteActivity.this);
            quoteAdapter.setPrescribeMode(prescribeMode);
            listView.setAdapter(quoteAdapter);
            listView.setOnItemClickListener(quoteAdapter);
            emptyText.setText(R.string.no_prescribe_msg);
            emptyImage.setImageResource(R.drawable.bg_noprescribe);
            ChatMessageManager.unreadPrescribeCount = 0;
            fromPush = true;
            quoteAdapter.setToAccept(true);
            if (sourceIsToAccept) {
              refresh();
            } else {
              segmentView.setSelectedIndex(0);
            }
          }
          break;
        }
      }
    }
  };

  /**
   * Message id of the last quote confirmed through onActivityResult, so a later OFFER_DONE event
   * for that same message is skipped.
   */
  private String lastMessageId = "";

  @Override
  protected void onCreate(Bundle arg0) {
    super.onCreate(arg0);
    setContentView(R.layout.activity_quote);
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    // Read before the adapter is built, because setPrescribeMode and the empty-view texts depend
    // on it.
    prescribeMode = getIntent().getBooleanExtra("isPrescribe", false);
    refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
    refreshLayout.setKeepHeaderWhenRefresh(true);
    listView = (EndlessListView) findViewById(R.id.lv_endlistview);

    //禁用上拉加载更多
    listView.setCanLoadMore(false);
    listView.setFooterVisible(false);
    refreshLayout.setPullToRefresh(true);
    refreshLayout.setPtrHandler(new PtrHandler() {
      @Override
      public void onRefreshBegin(PtrFrame frame) {
        refresh();
      }
    });
    listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        // Advances the page before loading; loadQuotes rolls the page back if this page fails or
        // comes back empty.
        currentPage++;
        loadQuotes();
      }
    });

    segmentView = (SegmentView) findViewById(R.id.segmentView);
    segmentView.setSegmentTexts(new String[] { "待报价", "已报价" });

    noRecordLayout = (RelativeLayout) findViewById(R.id.relativeLayout_norecord);
    emptyText = (TextView) findViewById(R.id.textView_nomsg);
    emptyImage = (ImageView) findViewById(R.id.imageView_empty);

    distanceTag = (ImageView) findViewById(R.id.imageView_distance_tag);
    timeTag = (ImageView) findViewById(R.id.imageView_time_tag);

    // From here on, ChatMessageManager messages reach messageHandler, whose cases expect
    // quoteAdapter and the views to be ready.
    ChatMessageManager.getInstance().setQuoteListHandler(messageHandler);

    quoteAdapter = new QuoteAdapter(this);
    quoteAdapter.setCallback(this);
    quoteAdapter.setPrescribeMode(prescribeMode);

    // Quote mode keeps the layout's default empty text and image; only prescription mode swaps
    // them.
    if (prescribeMode) {
      emptyText.setText(R.string.no_prescribe_msg);
      emptyImage.setImageResource(R.drawable.bg_noprescribe);
      ChatMessageManager.unreadPrescribeCount = 0;
    } else {
      ChatMessageManager.unreadQuoteCount = 0;
    }
    listView.setAdapter(quoteAdapter);
    listView.setOnItemClickListener(quoteAdapter);

    segmentView.setOnSegmentViewClickListener(this);
    fromPush = getIntent().getBooleanExtra("isFromPush", false);
    // When opened from a push, tab 0 (the pending list) is selected straight away.
    if (fromPush) {
      segmentView.setSelectedIndex(0);
    }
  }

  private void refresh() {
    // Restarting at page 1 makes loadQuotes clear quoteList, so the result replaces the list
    // instead of being appended to it.
    currentPage = 1;
    loadQuotes();
  }

  private void loadQuotes() {
    Map params = new HashMap<>();
    // isOffer is 0 for the pending tab and 1 for the quoted tab.
    params.put("isOffer", quoteAdapter.isToAccept() ? 0 : 1);
    params.put("currentIndex", currentPage);
    List<Integer> statusArray = new ArrayList<>();
    statusArray.add(1);
    // The pending tab filters on status code 1 only; the quoted tab sends [1, 2, 3].
    if (!quoteAdapter.isToAccept()) {
      statusArray.add(2);
      statusArray.add(3);
    }
    params.put("statusCodeArr", statusArray);
    //咨询类型
    List<Integer> consultArray = new ArrayList<>();
    // Consultation type code 3 is sent in prescription mode and 2 otherwise, so each mode only
    // lists its own kind.
    if (prescribeMode) {
      consultArray.add(3);
    } else {
      consultArray.add(2);
    }
    params.put("consultationTypeCodeArr", consultArray);

    MedicineApi2.findConsultations(params, new ResponseCallback(this) {
      @Override
      public void onResponse(ResponseEntity response) {
        if (response.getReturnCode() == 1) {
          List<QuoteHistory> records = (List<QuoteHistory>) response.getData();

          // For each record whose msgId is in the local chat store, the message is marked read in
          // its conversation and saved. An image message then lends its thumbnail path to the
          // record, and a voice message lends its length and local file path.
          for (QuoteHistory his : records) {
            EMMessage msg = EMClient.getInstance().chatManager().getMessage(his.getMsgId());
            if (msg != null) {
              EMConversation conver = EMClient.getInstance().chatManager().getConversation(msg.getFrom());
              if (conver != null && his.getMsgId() != null) {
                conver.markMessageAsRead(his.getMsgId());
              }
              msg.setUnread(false);
              EMClient.getInstance().chatManager().updateMessage(msg);
              if (msg.getType() == EMMessage.Type.IMAGE) {
                EMImageMessageBody imgBody = (EMImageMessageBody) msg.getBody();
                his.setDownloadPath(imgBody.thumbnailLocalPath());
              } else if (msg.getType() == EMMessage.Type.VOICE) {
                EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) msg.getBody();
                int len = voiceBody.getLength();
                his.setVoiceLen(len);
                his.setDownloadPath(voiceBody.getLocalUrl());
              }
            }
          }

          // Page 1 replaces the list; later pages are appended to it.
          if (currentPage == 1) {
            quoteList.clear();
          }

          if (records.size() > 0) {
            // A page with fewer than 20 records is taken as the last one, so load-more is switched
            // off; for example 20 records keeps it on, while 7 switches it off.
            if (records.size() < 20) {
              listView.setCanLoadMore(false);
            } else {
              listView.setCanLoadMore(true);
            }
            // Only the new page is sorted before it is appended, so the order holds within each
            // page but not across the whole list.
            if (sortByTime) {
              //按时间排序
              QuoteSorter.sortByTime(records, quoteAdapter.isAsc());
            } else {
              sortByDistance(records);
            }
            quoteList.addAll(records);
            quoteAdapter.setData(quoteList);
          } else {
            // An empty pending list reached from a push shows a toast saying the user has already
            // cancelled the request.
            if (quoteAdapter.isToAccept() && fromPush) {
              QuoteActivity.this.showToast("您来晚了哦，用户已取消询药");
            }
            if (currentPage > 1) {
              currentPage--;
            }
            quoteAdapter.setData(quoteList);
          }
          // Cleared after the first successful response, so the toast appears at most once per
          // push.
          fromPush = false;
        } else {
          QuoteActivity.this.showToast(response.getReturnMsg());
          if (currentPage == 1) {
            quoteList.clear();
          }
          quoteAdapter.setData(quoteList);
          if (currentPage > 1) {
            currentPage--;
          }
        }

        // Both the pull header and the load-more footer are reset, whichever of them started the
        // load.
        refreshLayout.refreshComplete();
        listView.loadMoreComplete();
        updateEmptyView();

      }

      @Override
      public void onError(VolleyError error) {
        super.onError(error);
        // A network error rolls back a load-more page but leaves the list and the empty view as
        // they were.
        if (currentPage > 1) {
          currentPage--;
        }
        refreshLayout.refreshComplete();
        listView.loadMoreComplete();
      }
    });
  }

  private void updateEmptyView() {
    // The no-record layout becomes visible when the adapter has no data or a null list.
    if (quoteAdapter.getData() != null && quoteAdapter.getData().size() > 0) {
      noRecordLayout.setVisibility(View.INVISIBLE);
    } else {
      noRecordLayout.setVisibility(View.VISIBLE);
    }
  }

  private void markMessagesRead() {
    // Only the pending tab clears the unread flag on ChatMessageManager.quoteMessages, saving each
    // changed message back to the chat store.
    if (quoteAdapter.isToAccept()) {
      List<EMMessage> msgs = ChatMessageManager.quoteMessages;
      for (EMMessage msg : msgs) {
        if (msg.isUnread()) {
          msg.setUnread(false);
          EMClient.getInstance().chatManager().updateMessage(msg);
        }
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!initialLoaded) {
      initialLoaded = true;
      // The first load runs 100 ms later through the pull layout, whose PtrHandler calls
      // refresh().
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          refreshLayout.autoRefresh();
        }
      }, 100);

      markMessagesRead();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Posts a "voice_playing" EventMessage each time the screen stops.
    EventMessage event = new EventMessage();
    event.setEventType("voice_playing");
    EventBus.getDefault().post(event);
  }

  public void onDrugDetailClicked(View view) {}

  private void sortByDistance(List<QuoteHistory> orgSource) {
    // The store's latitude and longitude strings are parsed as doubles; every record also needs
    // numeric lat and lng strings for the comparator.
    LatLng basePoint = new LatLng(Double.parseDouble(UserInfo.getInstance()
        .getDrugstoreInfo().getLat()),
        Double.parseDouble(UserInfo.getInstance().getDrugstoreInfo().getLng()));

    Collections.sort(orgSource, new Comparator() {
      @Override
      public int compare(final Object o, final Object o1) {
        return compareDistance((QuoteHistory) o, (QuoteHistory) o1);
      }

      public int compareDistance(QuoteHistory b1, QuoteHistory b2) {

        LatLng point1 = new LatLng(Double.valueOf(b1.getLat()),
            Double.valueOf(b1.getLng()));
        double distance1 = DistanceUtil.getDistance(point1, basePoint);
        LatLng point2 = new LatLng(Double.valueOf(b2.getLat()),
            Double.valueOf(b2.getLng()));
        double distance2 = DistanceUtil.getDistance(point2, basePoint);

        // Sorts nearest first; the difference is cut to an int, so distances 120.7 and 120.2
        // compare as 0 and keep their relative order.
        return (int) (distance1 - distance2);
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Result of the quote screen opened with request code 2 by onQuoteClicked, or of request
      // code 1002. The returned message is marked read, the quoted tab is selected, and the id is
      // kept to skip the matching OFFER_DONE event.
      case 1002:
      case 2: {
        if (resultCode == RESULT_OK) {
          String messageId = data.getStringExtra("messageId");
          lastMessageId = messageId;
          EMMessage message = EMClient.getInstance().chatManager().getMessage(messageId);
          if (message != null) {
            EMConversation conver = EMClient.getInstance().chatManager().getConversation(message.getFrom());
            conver.markMessageAsRead(messageId);
            message.setAttribute("isRead", true);
            message.setUnread(false);
            EMClient.getInstance().chatManager().updateMessage(message);
          }
          segmentView.setSelectedIndex(1);
        }
        break;
      }
      // Same handling as the quote result, but the message also moves from
      // ChatMessageManager.prescribeMessages to unhandledMessages.
      case 3:
      case 4: {
        if (resultCode == RESULT_OK) {
          String messageId = data.getStringExtra("messageId");
          EMMessage message = EMClient.getInstance().chatManager().getMessage(messageId);
          if (message != null) {
            EMConversation conver = EMClient.getInstance().chatManager().getConversation(message.getFrom());
            conver.markMessageAsRead(messageId);
            message.setAttribute("isRead", true);
            message.setUnread(false);
            EMClient.getInstance().chatManager().updateMessage(message);
            ChatMessageManager.prescribeMessages.remove(message);
            ChatMessageManager.unhandledMessages.add(message);
          }
          segmentView.setSelectedIndex(1);
        }
        break;
      }
    }
  }

  @Override
  public void onSegmentViewClick(View v, int position) {
    // Position 0 is the pending tab; every other position is the quoted tab.
    if (position == 0) {
      quoteAdapter.setToAccept(true);
    } else {
      quoteAdapter.setToAccept(false);
    }

    // While a refresh is already running, refresh() is called directly; otherwise autoRefresh
    // starts one through the pull layout.
    if (refreshLayout.isRefreshing()) {
      refresh();
    } else {
      refreshLayout.autoRefresh();
    }
    updateEmptyView();
  }

  public void onDistanceSortClicked(View v) {
    // Setting sortByTime to false makes later loads sort their pages by distance as well. The asc
    // flag is still flipped, but sortByDistance does not read it.
    distanceSort = true;
    sortByTime = false;
    Boolean isAsc = quoteAdapter.isAsc();
    quoteAdapter.setAsc(!isAsc);
    timeTag.setImageResource(R.drawable.icon_trianglehui);
    distanceTag.setImageResource(R.drawable.icon_triangleshang);
    if (quoteAdapter.isToAccept()) {
      // Both tab branches do the same thing: re-sort the adapter's list in place and pass it back.
      if (!quoteAdapter.isDataEmpty()) {
        sortByDistance(quoteAdapter.getData());
        quoteAdapter.setData(quoteAdapter.getData());
      }
    } else if (!quoteAdapter.isDataEmpty()) {
      sortByDistance(quoteAdapter.getData());
      quoteAdapter.setData(quoteAdapter.getData());
    }

    quoteAdapter.notifyDataSetChanged();
    updateEmptyView();
  }

  public void onTimeSortClicked(View v) {
    distanceSort = false;
    sortByTime = true;
    distanceTag.setImageResource(R.drawable.icon_trianglehui);
    // The time icon follows the old direction and then the flag is flipped; for example, with
    // isAsc true the icon is set and the list is re-sorted with asc false.
    Boolean isAsc = quoteAdapter.isAsc();
    if (isAsc) {
      timeTag.setImageResource(R.drawable.icon_triangleshang);
    } else {
      timeTag.setImageResource(R.drawable.icon_trianglexia);
    }
    quoteAdapter.setAsc(!isAsc);
    if (quoteAdapter.isToAccept()) {
      if (!quoteAdapter.isDataEmpty()) {

        QuoteSorter.sortByTime(quoteAdapter.getData(), quoteAdapter.isAsc());
        quoteAdapter.setData(quoteAdapter.getData());
      }
    } else if (!quoteAdapter.isDataEmpty()) {
      QuoteSorter.sortByTime(quoteAdapter.getData(), quoteAdapter.isAsc());
      quoteAdapter.setData(quoteAdapter.getData());
    }
    quoteAdapter.notifyDataSetChanged();
    updateEmptyView();
  }

  @Override
  public void onQuoteClicked(QuoteHistory history, Boolean isPrescrieModel) {
    if (isPrescrieModel) {
      // Prescription records open PrescribeSendActivity with 3; quote records open
      // DrugQuoteActivity in choosing mode with request code 2, whose result onActivityResult
      // handles.
      PrescribeSendActivity.start(this, history, 3);
    } else {
      Intent intent = new Intent(context, DrugQuoteActivity.class);
      intent.putExtra("isChoosing", true);
      intent.putExtra("history", history);
      startActivityForResult(intent, 2);
    }
  }

  @Override
  public void openChat(QuoteHistory his, Boolean isPrescrieModel) {
    // Falls back to the account phone number when there is no contact number.
    String phone = his.getUser().getContactPhoneNumber();
    if (phone == null) {
      phone = his.getUser().getPhonenumber();
    }
    String userid = String.format("%d", his.getUserid());
    String nickName = his.getUser().getNickname();
    // Without a nickname, an 11-or-more-digit phone is masked as the first 3 and last 4 of the
    // first 11 digits; for example 12345678901 becomes 123****8901.
    if (StringUtils.isEmpty(nickName) && phone != null && phone.length() >= 11) {
      String start = phone.substring(0, 3);
      String end = phone.substring(7, 11);
      nickName = start + "****" + end;
    }
    String headImage = his.getUser().getHeadimg();
    ExtChatCustomInfo custom = new ExtChatCustomInfo();
    custom.setIMGURL(headImage);
    custom.setNICKNAME(nickName);
    custom.setPHONE(phone);
    custom.setUserid(userid);

    // The pending tab opens the chat bound to this quote record; the quoted tab opens a plain chat
    // by the user's huanxinid.
    if (quoteAdapter.isToAccept()) {
      ChatActivity.startChatFromQuote(context, custom, his, isPrescrieModel);
    } else {
      ChatActivity.startChatWithoutQuote(context,
          his.getUser().getHuanxinid(), custom, isPrescrieModel);
    }
  }

  @Override
  public void onDestroy() {
    // The handler is detached so ChatMessageManager stops posting to this destroyed screen.
    EventBus.getDefault().unregister(this);
    ChatMessageManager.getInstance().setQuoteListHandler(null);
    super.onDestroy();
  }

  @Subscribe
  public void onEventMainThread(EventMessage event) {
    switch (event.getEventType()) {
      case "OFFER_DONE":
        String messageId = (String) event.getMessage();
        // An OFFER_DONE for the message already handled in onActivityResult is dropped; otherwise
        // the message is marked read and the quoted tab is selected.
        if (messageId != null && lastMessageId != null) {
          if (messageId.equals(lastMessageId)) {
            break;
          }
        }
        EMMessage message = EMClient.getInstance().chatManager().getMessage(messageId);
        if (message != null) {
          EMConversation conver = EMClient.getInstance().chatManager().getConversation(message.getFrom());
          conver.markMessageAsRead(messageId);
          message.setAttribute("isRead", true);
          message.setUnread(false);
          EMClient.getInstance().chatManager().updateMessage(message);
          segmentView.setSelectedIndex(1);
        }
        break;
      case "QUOTEUPDATE":
        // Update events refresh only the list whose mode they match.
        if (!prescribeMode) {
          refresh();
        }
        break;
      case "PRESCRIPTIONUPDATE":
        if (prescribeMode) {
          refresh();
        }
        break;
    }
  }
}
