/*
 * Shows one member's paged history of daily activity records, blood-sugar readings, blood-pressure
 * readings or medicine purchases, picked by the integer "type" argument (2 sugar, 3 pressure, 4
 * purchases, otherwise daily records). Every full load goes through loadRecords, which resets the
 * shared page counter to 1 and dispatches to one of four loaders; load-more increments the counter
 * and calls the same loader directly. Each loader's callback replaces the shared records list when
 * page is 1 and appends otherwise, then notifies the adapter and toggles the empty view. Tapping a
 * row sends a delete request whose shared callback reloads from page one on success.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MemberApi;
import com.fenbetor.egodrug.drugstore.model.MemberBloodPressureModel;
import com.fenbetor.egodrug.drugstore.model.MemberBloodSugarModel;
import com.fenbetor.egodrug.drugstore.model.MemberDayRecordModel;
import com.fenbetor.egodrug.drugstore.model.MemberMedicinePurchaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员：血压、血糖、用药、每日记录
 */
public class MemberDayRecordFragment extends BaseFragment {

    /**
     * With drugstoreInfoId, identifies the member in every list and delete request; both stay 0
     * when the arguments omit them.
     */
    private long shopMemberId;
    private long drugstoreInfoId;

    private ProgressLayout progressLayout;
    private PtrClassicFrameLayout refreshLayout;
    private EndlessListView listView;
    private MemberDayRecordAdapter adapter;
    private View emptyView;

    /**
     * Selects the data source: 2 blood sugar, 3 blood pressure, 4 purchases; 1 and any other value
     * load daily records. Stays 0 if the fragment has no arguments bundle, since readArguments
     * then skips the defaults.
     */
    private int type;
    /**
     * The single list handed to the adapter by reference; loaders change it in place and call
     * notifyDataSetChanged instead of giving the adapter a new list.
     */
    private List<MemberDayRecordModel> records = new ArrayList<>();
    /**
     * 1-based page of the current or last request. loadRecords sets it to 1, load-more increments
     * it before requesting, and a failed load-more decrements it again.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreations, so arguments, views, listeners and
        // the first load run only once; later calls return the same tree with its rows intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_member_day_record, null);
            readArguments();
            initViews();
            initListeners();
            loadRecords(true);
        } else {
            // A reused root may still be attached to the previous container; detaching it avoids
            // the IllegalStateException Android throws when adding a view that already has a
            // parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void readArguments() {
        if (getArguments() != null) {
            // Type falls back to 1 (daily records) when the bundle lacks the key.
            type = getArguments().getInt("type", 1);
            shopMemberId = getArguments().getLong("shopMemberId", 0);
            drugstoreInfoId = getArguments().getLong("drugstoreInfoId", 0);
        }
    }

    private void initViews() {
        progressLayout = (ProgressLayout) rootView.findViewById(R.id.lay_progress);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.lay_ptr);
        listView = (EndlessListView) rootView.findViewById(R.id.lv_data);

        // Must run after readArguments, because the adapter receives type and both ids by value
        // here and would otherwise get zeros.
        adapter = new MemberDayRecordAdapter(context, records, type, shopMemberId, drugstoreInfoId);
        listView.setAdapter(adapter);

        emptyView = rootView.findViewById(R.id.lay_empty);
    }

    private void initListeners() {
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // The retry button appears after a failed first load, so it repeats that load with
                // the full-screen progress indicator.
                loadRecords(true);
            }
        });
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                // Passes false because the pull header already shows progress; the progress layout
                // is left alone and existing rows stay until a successful response replaces them.
                loadRecords(false);

            }
        });
        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request so the loader sends the next page: with page 2
                // loaded, it asks for page 3, and on failure the callback rolls back to 2 so the
                // next scroll retries page 3.
                page++;
                if (type == 3) {
                    loadBloodPressure(false);
                } else if (type == 2) {
                    loadBloodSugar(false);
                } else if (type == 4) {
                    loadPurchases(false);
                } else {
                    loadDayRecords(false);
                }
            }
        });
        // Pull-to-refresh is allowed only when the first item is visible and its top edge sits
        // exactly at the list's top; any offset, even a partial one, disables it so a downward
        // drag scrolls the list instead.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 列表滚动到顶部时的下拉刷新开关
                if (firstVisibleItem == 0) {
                    View topChildView = listView.getChildAt(0);
                    if (topChildView != null && topChildView.getTop() == 0) {
                        refreshLayout.setPullDisabled(false);
                        return;
                    }
                }
                refreshLayout.setPullDisabled(true);
            }
        });
        adapter.setOnRecordClickListener(new MemberDayRecordAdapter.OnRecordClickListener() {
            @Override
            public void onRecordClick(MemberDayRecordModel data) {
                // Each delete request names the member and carries a one-element array: the row's
                // date for daily records, or the id of the row's only reading or purchase for the
                // other types.
                JsonObject inObj = new JsonObject();
                inObj.addProperty("shopMemberId", shopMemberId);
                inObj.addProperty("drugstoreInfoId", drugstoreInfoId);
                JsonArray array = new JsonArray();
                if (type == 1) {
                    array.add(data.getDate());
                    inObj.add("deleteDateArr", array);
                    MemberApi.deleteActivityRecord(inObj, deleteCallback);
                } else if (type == 3) {
                    // Rows for types 2 to 4 are built by the loaders with exactly one item in
                    // their list, so get(0) is that row's record; a row lacking that list sends
                    // nothing.
                    if (data.getPressureDTOList() != null && data.getPressureDTOList().size() > 0) {
                        array.add(data.getPressureDTOList().get(0).getShopMemberBloodPressureId());
                        inObj.add("bloodPressureIds", array);
                        MemberApi.deleteBloodPressure(inObj, deleteCallback);
                    }
                } else if (type == 2) {
                    if (data.getSugarDTOList() != null && data.getSugarDTOList().size() > 0) {
                        array.add(data.getSugarDTOList().get(0).getShopMemberBloodSugarId());
                        inObj.add("bloodSugarIds", array);
                        MemberApi.deleteBloodSugar(inObj, deleteCallback);
                    }
                } else if (type == 4) {
                    if (data.getPurchaseRecordDTOList() != null && data.getPurchaseRecordDTOList().size() > 0) {
                        array.add(data.getPurchaseRecordDTOList().get(0).getShopMemberPurchaseRecordId());
                        inObj.add("purchaseRecordIds", array);
                        MemberApi.deletePurchaseRecord(inObj, deleteCallback);
                    }
                }
            }
        });
    }

    /**
     * Shared by all four delete calls. On success it reloads from page one instead of removing the
     * row locally, so the list mirrors the server; a failed response shows the server's message,
     * or a generic one when that message is empty.
     */
    private ResponseCallback deleteCallback = new ResponseCallback(context) {
        @Override
        public void onSuccess(ResponseEntity response) {
            if (response.getSuccess()) {
                showToast("删除成功");
                reload();
            } else {
                if (StringUtils.isEmpty(response.getMessage())) {
                    showToast("删除失败，请重试");
                } else {
                    showToast(response.getMessage());
                }
            }
        }
    };

    /**
     * Every branch resets page to 1, so whichever loader runs clears records when its response
     * arrives; isInit only decides whether the full-screen progress and error states are shown.
     */
    private void loadRecords(boolean isInit) {
        if (type == 3) {
            page = 1;
            loadBloodPressure(isInit);
        } else if (type == 2) {
            page = 1;
            loadBloodSugar(isInit);
        } else if (type == 4) {
            page = 1;
            loadPurchases(isInit);
        } else {
            page = 1;
            loadDayRecords(isInit);
        }
    }

    /**
     * Refreshes from page one without the full-screen progress indicator; called here after a
     * successful delete.
     */
    public void reload() {
        loadRecords(false);
    }

    /**
     * Requests one page of 20 blood-pressure readings; the blood-sugar and purchase loaders follow
     * the same flow with their own endpoint and model.
     */
    private void loadBloodPressure(final boolean isInit) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("page", page);
        inMap.put("limit", 20);
        inMap.put("shopMemberId", shopMemberId);
        inMap.put("drugstoreInfoId", drugstoreInfoId);
        if (isInit) {
            progressLayout.showProgress();
        }
        MemberApi.getBloodPressureList(inMap, new ResponseCallback(context) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getSuccess()) {
                    // The entity is cast to a PageEntity whose list holds blood-pressure models; a
                    // null list is treated as empty, so an empty first page shows the empty view.
                    PageEntity pageEntity = (PageEntity) response.getEntity();
                    List<MemberBloodPressureModel> tempList = (List<MemberBloodPressureModel>) pageEntity.getList();
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                    }
                    if (isInit) {
                        progressLayout.showContent();
                    }
                    // Both completion calls run on every outcome, whichever gesture started the
                    // load, so neither the pull header nor the load-more footer keeps spinning.
                    refreshLayout.refreshComplete();
                    listView.loadMoreComplete();

                    // The server's hasNextPage flag decides whether reaching the bottom fires
                    // another load-more.
                    listView.setCanLoadMore(pageEntity.getHasNextPage());

                    // Clearing waits for a successful first-page response, so a failed refresh
                    // leaves the old rows visible.
                    if (page == 1) {
                        records.clear();
                    }
                    // Each reading becomes its own row dated by its measure date, so two readings
                    // on one day give two rows; the delete handler relies on this one-item list.
                    for (MemberBloodPressureModel model : tempList) {
                        MemberDayRecordModel data = new MemberDayRecordModel();
                        data.setDate(model.getMeasureDate());
                        List<MemberBloodPressureModel> pressureList = new ArrayList<>();
                        pressureList.add(model);
                        data.setPressureDTOList(pressureList);
                        records.add(data);
                    }
                    adapter.notifyDataSetChanged();

                    // The empty view shows only when page 1 returned nothing; on later pages
                    // records still holds earlier rows, so it stays hidden.
                    if (page == 1 && records.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    if (StringUtils.isEmpty(response.getMessage())) {
                        showToast("加载失败，请重试");
                    } else {
                        showToast(response.getMessage());
                    }
                    if (isInit) {
                        progressLayout.showError();
                    }
                    // Undoes the load-more increment; page 1 is never decremented, so a failed
                    // first load or refresh keeps page at 1.
                    if (page > 1) {
                        page--;
                    }
                    refreshLayout.refreshComplete();
                    listView.loadMoreComplete();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The superclass handler runs first with the Volley error; then the same cleanup
                // as for a failed response applies, with no toast here.
                super.onError(error);
                if (isInit) {
                    progressLayout.showError();
                }
                if (page > 1) {
                    page--;
                }
                refreshLayout.refreshComplete();
                listView.loadMoreComplete();
            }
        });
    }

    /**
     * Same flow as loadBloodPressure, but each row carries one blood-sugar reading in
     * sugarDTOList.
     */
    private void loadBloodSugar(final boolean isInit) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("page", page);
        inMap.put("limit", 20);
        inMap.put("drugstoreInfoId", drugstoreInfoId);
        inMap.put("shopMemberId", shopMemberId);
        if (isInit) {
            progressLayout.showProgress();
        }
        MemberApi.getBloodSugarList(inMap, new ResponseCallback(context) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getSuccess()) {
                    PageEntity pageEntity = (PageEntity) response.getEntity();
                    List<MemberBloodSugarModel> tempList = (List<MemberBloodSugarModel>) pageEntity.getList();
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                    }
                    if (isInit) {
                        progressLayout.showContent();
                    }
                    refreshLayout.refreshComplete();
                    listView.loadMoreComplete();

                    listView.setCanLoadMore(pageEntity.getHasNextPage());

                    if (page == 1) {
                        records.clear();
                    }
                    for (MemberBloodSugarModel model : tempList) {
                        MemberDayRecordModel data = new MemberDayRecordModel();
                        data.setDate(model.getMeasureDate());
                        List<MemberBloodSugarModel> sugarList = new ArrayList<>();
                        sugarList.add(model);
                        data.setSugarDTOList(sugarList);
                        records.add(data);
                    }
                    adapter.notifyDataSetChanged();

                    if (page == 1 && records.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    if (StringUtils.isEmpty(response.getMessage())) {
                        showToast("加载失败，请重试");
                    } else {
                        showToast(response.getMessage());
                    }
                    if (isInit) {
                        progressLayout.showError();
                    }
                    if (page > 1) {
                        page--;
                    }
                    refreshLayout.refreshComplete();
                    listView.loadMoreComplete();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                if (isInit) {
                    progressLayout.showError();
                }
                if (page > 1) {
                    page--;
                }
                refreshLayout.refreshComplete();
                listView.loadMoreComplete();
            }
        });
    }

    /**
     * Same flow as loadBloodPressure, with each purchase record in its own row dated by purchase
     * date.
     */
    private void loadPurchases(final boolean isInit) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("page", page);
        inMap.put("limit", 20);
        inMap.put("drugstoreInfoId", drugstoreInfoId);
        inMap.put("shopMemberId", shopMemberId);
        if (isInit) {
            progressLayout.showProgress();
        }
        MemberApi.getPurchaseRecordList(inMap, new ResponseCallback(context) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getSuccess()) {
                    PageEntity pageEntity = (PageEntity) response.getEntity();
                    List<MemberMedicinePurchaseModel> tempList = (List<MemberMedicinePurchaseModel>) pageEntity.getList();
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                    }
                    if (isInit) {
                        progressLayout.showContent();
                    }
                    refreshLayout.refreshComplete();
                    listView.loadMoreComplete();

                    listView.setCanLoadMore(pageEntity.getHasNextPage());

                    if (page == 1) {
                        records.clear();
                    }
                    for (MemberMedicinePurchaseModel model : tempList) {
                        MemberDayRecordModel data = new MemberDayRecordModel();
                        data.setDate(model.getPurchaseDate());
                        List<MemberMedicinePurchaseModel> medicineList = new ArrayList<>();
                        medicineList.add(model);
                        data.setPurchaseRecordDTOList(medicineList);
                        records.add(data);
                    }
                    adapter.notifyDataSetChanged();

                    if (page == 1 && records.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    if (StringUtils.isEmpty(response.getMessage())) {
                        showToast("加载失败，请重试");
                    } else {
                        showToast(response.getMessage());
                    }
                    if (isInit) {
                        progressLayout.showError();
                    }
                    if (page > 1) {
                        page--;
                    }
                    refreshLayout.refreshComplete();
                    listView.loadMoreComplete();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                if (isInit) {
                    progressLayout.showError();
                }
                if (page > 1) {
                    page--;
                }
                refreshLayout.refreshComplete();
                listView.loadMoreComplete();
            }
        });
    }

    /**
     * Unlike the other loaders, the response entity is a plain list with no page metadata, and the
     * request is sent only when both ids are positive.
     */
    private void loadDayRecords(final boolean isInit) {
        if (drugstoreInfoId > 0 && shopMemberId > 0) {
            Map<String, Object> inMap = new HashMap<>();
            inMap.put("page", page);
            inMap.put("shopMemberId", shopMemberId);
            inMap.put("drugstoreInfoId", drugstoreInfoId);
            inMap.put("limit", 20);
            if (isInit) {
                progressLayout.showProgress();
            }
            MemberApi.getDayRecordTrack(inMap, new ResponseCallback(context) {
                @Override
                public void onSuccess(ResponseEntity response) {
                    if (response.getSuccess()) {
                        // Records arrive already in row shape, so they are appended as they are,
                        // without wrapping.
                        List<MemberDayRecordModel> tempList = (List<MemberDayRecordModel>) response.getEntity();
                        if (tempList == null) {
                            tempList = new ArrayList<>();
                        }
                        if (isInit) {
                            progressLayout.showContent();
                        }
                        refreshLayout.refreshComplete();
                        listView.loadMoreComplete();
                        // With no next-page flag, a short page marks the end: 13 rows turns
                        // load-more off, while exactly 20 keeps it on; if the following page is
                        // then empty, nothing is appended and load-more turns off.
                        if (tempList.size() < 20) {
                            listView.setCanLoadMore(false);
                        } else {
                            listView.setCanLoadMore(true);
                        }
                        if (page == 1) {
                            records.clear();
                        }
                        records.addAll(tempList);
                        adapter.notifyDataSetChanged();

                        if (page == 1 && records.size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        if (StringUtils.isEmpty(response.getMessage())) {
                            showToast("加载失败，请重试");
                        } else {
                            showToast(response.getMessage());
                        }
                        if (isInit) {
                            progressLayout.showError();
                        }
                        if (page > 1) {
                            page--;
                        }
                        refreshLayout.refreshComplete();
                        listView.loadMoreComplete();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    if (isInit) {
                        progressLayout.showError();
                    }
                    if (page > 1) {
                        page--;
                    }
                    refreshLayout.refreshComplete();
                    listView.loadMoreComplete();
                }
            });
        }
    }
}
