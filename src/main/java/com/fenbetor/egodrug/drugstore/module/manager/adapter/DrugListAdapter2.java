/*
 * Backs a ListView of DrugBean rows and tracks the selection in selectedDrugs. Alongside it,
 * quotes holds a DrugQuote with a price for selected drugs, and quoteDrugs links each quote to the
 * bean it was made from. Mode flags decide which row widgets show and whether a tap toggles
 * selection, asks to edit a price or reports a click to DrugListListener, which also hears each
 * selection change. Bulk listing, delisting and deletion send the selected shopMedicineIds to
 * MedicineApi2. The overridden notifyDataSetChanged prunes stale quote links and rebuilds the
 * letter sections served through SectionIndexer.
 */
package com.fenbetor.egodrug.drugstore.module.manager.adapter;

import android.content.Context;
import android.icu.text.Transliterator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.ImageCompressor;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MedicineApi2;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.DrugQuote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 药品行（门店的或平台的）：打勾选中（单选或多选），点击为报价定价，或打开
 * 详情与价格；可将选中的上架、下架或删除。显示索引时，各行按名称拼音
 * 首字母分组，SideBar 可跳转到对应字母。
 */
public class DrugListAdapter2 extends BaseAdapter implements AdapterView.OnItemClickListener, SectionIndexer {

    /**
     * Section for names that are blank or whose first character does not become A to Z; always
     * sorted after the letters.
     */
    private static final String OTHER_LETTER = "#";
    /**
     * Created on first need and shared by all instances; if creation throws it stays null, and the
     * next uncached character tries again.
     */
    private static Transliterator toLatin;

    /**
     * Set only when the listener is a Context; toasts and image loading are skipped while it is
     * null.
     */
    private Context context;
    private DrugListListener listener;
    private List<DrugBean> drugs = new ArrayList<>();
    private List<DrugBean> selectedDrugs = new ArrayList<>();
    private List<DrugQuote> quotes = new ArrayList<>();
    /**
     * Identity keys tie each quote instance to the bean it was created from, whatever DrugQuote's
     * equals does; removeQuoteOf reads this map to match quotes by drug.
     */
    private Map<DrugQuote, DrugBean> quoteDrugs = new IdentityHashMap<>();
    /**
     * Section letter for each first character of a name, so transliteration runs once per distinct
     * character.
     */
    private Map<String, String> letterCache = new HashMap<>();
    /**
     * Distinct letters present in drugs, A to Z ascending with # last, rebuilt by each
     * notifyDataSetChanged.
     */
    private String[] sections = new String[0];

    /** 点击（或打勾）即选中该行 */
    private boolean selectable;
    /**
     * When false, toggle and addQuote clear the existing selection before adding; selectAll still
     * adds every selectable drug.
     */
    private boolean multiSelect = true;
    private boolean showCheckbox;
    /** 门店自有药品的行打开其详情与价格 */
    private boolean manageMode = true;
    /**
     * Shows the on/off label on online lists; other shop lists show it regardless of this flag.
     */
    private boolean showStatus;
    private boolean onlineList;
    /**
     * Rows are platform catalogue drugs. The status label and price button are hidden, and
     * onItemClick never asks for price editing. Without checkboxes, drugs the shop already has
     * cannot be selected.
     */
    private boolean platformMode;
    private boolean showAddedTag;
    private boolean showIndex;
    /**
     * Gates only whole-row taps in onItemClick; the checkbox and price button stay active.
     */
    private boolean itemClickable = true;

    /**
     * The listener doubles as the context when it is itself a Context, such as the hosting
     * activity.
     */
    public DrugListAdapter2(boolean selectable, DrugListListener listener) {
        this.selectable = selectable;
        this.listener = listener;
        if (listener instanceof Context) {
            this.context = (Context) listener;
        }
    }

    // ---------------- 数据 ----------------

    public void setDrugs(List<DrugBean> list) {
        // A null list becomes empty, and any other list is kept by reference, not copied. The
        // selection is left as it was, so drugs missing from the new list can remain selected.
        drugs = list == null ? new ArrayList<DrugBean>() : list;
        notifyDataSetChanged();
    }

    public void setData(List<DrugBean> list) {
        setDrugs(list);
    }

    /**
     * Unlike setDrugs, this also drops the selection and quotes, without calling
     * onSelectionChanged.
     */
    public void clearDrugs() {
        drugs = new ArrayList<>();
        selectedDrugs.clear();
        quotes.clear();
        notifyDataSetChanged();
    }

    public void clearData() {
        clearDrugs();
    }

    // ---------------- 模式 ----------------

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        setSelectable(editMode);
    }

    public void setShowFooter(boolean showFooter) {
        setSelectable(showFooter);
    }

    /**
     * Controls only the on/off status label on online lists; see the statusShown rule in getView.
     */
    public void setEditable(boolean editable) {
        this.showStatus = editable;
        notifyDataSetChanged();
    }

    /**
     * Turning multi-select off with two or more drugs chosen drops them all rather than keeping
     * one; a single chosen drug is kept.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        if (!multiSelect && selectedDrugs.size() > 1) {
            clearSelection();
        }
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
        notifyDataSetChanged();
    }

    public void setManageMode(boolean manageMode) {
        this.manageMode = manageMode;
        notifyDataSetChanged();
    }

    public void setOnlineList(boolean onlineList) {
        this.onlineList = onlineList;
        notifyDataSetChanged();
    }

    public void setPlatformMode(boolean platformMode) {
        this.platformMode = platformMode;
        notifyDataSetChanged();
    }

    /**
     * A null Boolean counts as false.
     */
    public void setShowAddedTag(Boolean showAddedTag) {
        this.showAddedTag = showAddedTag != null && showAddedTag;
        notifyDataSetChanged();
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
        notifyDataSetChanged();
    }

    /**
     * No refresh is needed, since rows look the same either way.
     */
    public void setItemClickable(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    // ---------------- 选择与报价 ----------------

    public int getSelectedCount() {
        return selectedDrugs.size();
    }

    /**
     * The live list is returned; changing it directly skips the listener and quote bookkeeping
     * until refreshSelection is called.
     */
    public List<DrugBean> getSelectedDrugs() {
        return selectedDrugs;
    }

    /**
     * Also the live list; each quote carries the price chosen for a selected drug.
     */
    public List<DrugQuote> getQuotePriceList() {
        return quotes;
    }

    /** 门店已有的平台药品不能再选中添加。 */
    private boolean canSelect(DrugBean drug) {
        // E.g. in platform mode without checkboxes, a drug with isAdded() true is rejected and its
        // checkbox is disabled; in every other mode any drug passes.
        return !(platformMode && !showCheckbox && drug.isAdded());
    }

    /**
     * Selecting all adds each selectable drug not yet chosen, with a quote at its list price, and
     * leaves existing choices with their quoted prices. Deselecting clears both lists;
     * notifyDataSetChanged then prunes quoteDrugs.
     */
    public void selectAll(boolean all) {
        if (all) {
            for (DrugBean drug : drugs) {
                if (canSelect(drug) && indexOfSelected(drug) < 0) {
                    selectedDrugs.add(drug);
                    DrugQuote quote = new DrugQuote(drug, drug.getPrice());
                    quotes.add(quote);
                    quoteDrugs.put(quote, drug);
                }
            }
        } else {
            selectedDrugs.clear();
            quotes.clear();
        }
        notifyDataSetChanged();
        notifySelection();
    }

    public void setAllSelected(boolean all) {
        selectAll(all);
    }

    public void clearSelection() {
        selectedDrugs.clear();
        quotes.clear();
        notifyDataSetChanged();
        notifySelection();
    }

    /**
     * Re-renders rows and re-sends the selection, for callers that changed the rows or the
     * selection lists directly.
     */
    public void refreshSelection() {
        notifyDataSetChanged();
        notifySelection();
    }

    /** 以该报价价格选中药品（或修改已选药品的价格）。 */
    public void addQuote(DrugBean drug, float price) {
        if (drug == null) {
            return;
        }
        // Single-select: this drug replaces whatever was chosen.
        if (!multiSelect) {
            selectedDrugs.clear();
            quotes.clear();
        }
        // An already chosen drug, matched by sameDrug, is replaced in place by this bean, so it
        // keeps its position in the selection.
        int index = indexOfSelected(drug);
        if (index >= 0) {
            selectedDrugs.set(index, drug);
        } else {
            selectedDrugs.add(drug);
        }
        // The drug's earlier quote is removed before the new one is appended, so its price becomes
        // the given one instead of the list price.
        removeQuoteOf(drug);
        DrugQuote quote = new DrugQuote(drug, price);
        quotes.add(quote);
        quoteDrugs.put(quote, drug);
        notifyDataSetChanged();
        notifySelection();
    }

    /**
     * Removes every selected drug and quote with this shopMedicineId; selected drugs whose id is
     * null never match.
     */
    public void removeQuote(long shopMedicineId) {
        for (int i = selectedDrugs.size() - 1; i >= 0; i--) {
            Long id = selectedDrugs.get(i).getShopMedicineId();
            if (id != null && id == shopMedicineId) {
                selectedDrugs.remove(i);
            }
        }
        for (int i = quotes.size() - 1; i >= 0; i--) {
            if (quotes.get(i).getShopMedicineId() == shopMedicineId) {
                quotes.remove(i);
            }
        }
        notifyDataSetChanged();
        notifySelection();
    }

    /**
     * Drugs that canSelect rejects are ignored. A chosen drug is removed along with its quotes. An
     * unchosen one is added with a quote at its list price, after the rest are cleared in
     * single-select mode.
     */
    private void toggle(DrugBean drug) {
        if (!canSelect(drug)) {
            return;
        }
        int index = indexOfSelected(drug);
        if (index >= 0) {
            selectedDrugs.remove(index);
            removeQuoteOf(drug);
        } else {
            if (!multiSelect) {
                selectedDrugs.clear();
                quotes.clear();
            }
            selectedDrugs.add(drug);
            DrugQuote quote = new DrugQuote(drug, drug.getPrice());
            quotes.add(quote);
            quoteDrugs.put(quote, drug);
        }
        notifyDataSetChanged();
        notifySelection();
    }

    /**
     * Returns at once when the drug has no shopMedicineId. Otherwise, a quote still linked in
     * quoteDrugs matches when sameDrug accepts its bean, and an unlinked quote matches on its own
     * shopMedicineId.
     */
    private void removeQuoteOf(DrugBean drug) {
        Long shopId = drug.getShopMedicineId();
        if (shopId == null) {
            return;
        }
        for (int i = quotes.size() - 1; i >= 0; i--) {
            DrugBean quoted = quoteDrugs.get(quotes.get(i));
            if (quoted != null ? sameDrug(quoted, drug) : quotes.get(i).getShopMedicineId() == shopId) {
                quotes.remove(i);
            }
        }
    }

    /**
     * Linear search through sameDrug, so a different bean for the same drug, e.g. after the rows
     * are reloaded, still counts as chosen.
     */
    private int indexOfSelected(DrugBean drug) {
        for (int i = 0; i < selectedDrugs.size(); i++) {
            if (sameDrug(selectedDrugs.get(i), drug)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * When both shopMedicineIds are positive, they alone decide; otherwise both medicineIds must
     * exist and be equal. E.g. shop ids 0 and 0 with medicine ids 7 and 7 match, while shop ids 5
     * and 6 never match, even with equal medicine ids.
     */
    private static boolean sameDrug(DrugBean a, DrugBean b) {
        if (a == b) {
            return true;
        }
        // 门店尚未拥有的平台药品，shopMedicineId 为 0
        if (a.getShopMedicineId() != null && b.getShopMedicineId() != null
                && a.getShopMedicineId() > 0 && b.getShopMedicineId() > 0) {
            return a.getShopMedicineId().longValue() == b.getShopMedicineId().longValue();
        }
        return a.getMedicineId() != null && b.getMedicineId() != null
                && a.getMedicineId().longValue() == b.getMedicineId().longValue();
    }

    /**
     * Hands over the live selectedDrugs list, not a copy.
     */
    private void notifySelection() {
        if (listener != null) {
            listener.onSelectionChanged(selectedDrugs);
        }
    }

    // ---------------- 上下架与删除 ----------------

    /** 将选中药品上架（true）或下架（false）；之后列表应重新加载。 */
    public void setOnOff(final boolean on) {
        // Copied so that selection changes while replies are pending do not alter what was sent or
        // how many replies are awaited.
        final List<DrugBean> targets = new ArrayList<>(selectedDrugs);
        if (targets.isEmpty()) {
            return;
        }
        // One-element arrays let the anonymous callbacks change these shared values: pending
        // counts the replies still due, and failure keeps the last error, where "" marks a network
        // error.
        final int[] pending = {targets.size()};
        final String[] failure = {null};
        for (DrugBean drug : targets) {
            Map<String, Object> params = new HashMap<>();
            params.put("shopMedicineId", drug.getShopMedicineId());
            // 1 lists the drug and 0 delists it, matching the isAdded() flag shown in the status
            // label.
            params.put("isAdded", on ? 1 : 0);
            MedicineApi2.updateMedicine(params, new ResponseCallback(context) {
                @Override
                public void onResponse(ResponseEntity response) {
                    if (response.getReturnCode() != 1) {
                        failure[0] = response.getReturnMsg();
                    }
                    finishOne();
                }

                @Override
                public void onRequestError(com.android.volley.VolleyError error) {
                    super.onRequestError(error);
                    // An empty message still marks the batch as failed, but finishOne shows no
                    // toast for it.
                    failure[0] = "";
                    finishOne();
                }

                // Only the last reply acts. With three drugs, the first two replies bring pending
                // to 2 and 1 and return, and the third reaches 0. It then toasts success or the
                // last server error, showing nothing after a network error. Finally it clears the
                // selection and calls onSelectionReset instead of onSelectionChanged.
                private void finishOne() {
                    if (--pending[0] > 0) {
                        return;
                    }
                    if (failure[0] == null) {
                        toast(on ? "上架成功" : "下架成功");
                    } else if (failure[0].length() > 0) {
                        toast(failure[0]);
                    }
                    selectedDrugs.clear();
                    quotes.clear();
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSelectionReset();
                    }
                }
            });
        }
    }

    public void changeAddedStatus(boolean added) {
        setOnOff(added);
    }

    /** 从门店目录中删除选中药品并移除其行。 */
    public void deleteSelected() {
        // The selection is copied so that the success handler removes exactly the drugs that were
        // sent.
        final List<DrugBean> targets = new ArrayList<>(selectedDrugs);
        if (targets.isEmpty()) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (DrugBean drug : targets) {
            ids.add(drug.getShopMedicineId());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("shopMedicineIds", ids);
        // One request carries every id; on failure the selection and rows are kept and only the
        // server message is shown.
        MedicineApi2.deleteMedicines(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getReturnCode() != 1) {
                    toast(response.getReturnMsg());
                    return;
                }
                toast("删除成功");
                // Rows are removed by sameDrug match; since drugs is held by reference, this also
                // edits the list the caller passed to setDrugs.
                for (DrugBean drug : targets) {
                    for (int i = drugs.size() - 1; i >= 0; i--) {
                        if (sameDrug(drugs.get(i), drug)) {
                            drugs.remove(i);
                        }
                    }
                }
                selectedDrugs.clear();
                quotes.clear();
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectionEmpty();
                }
            }
        });
    }

    /**
     * Shows nothing without a Context or when the server sent no message.
     */
    private void toast(String message) {
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------- 行 ----------------

    @Override
    public int getCount() {
        return drugs.size();
    }

    @Override
    public Object getItem(int position) {
        return drugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once, with their child views cached in a ViewHolder on the tag;
        // recycled rows reuse it, so every view state below is set on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tablerow_drug_list, parent, false);
            holder = new ViewHolder();
            holder.indexView = (TextView) convertView.findViewById(R.id.tv_index);
            holder.checkView = (ImageView) convertView.findViewById(R.id.iv_isEditing);
            holder.logoView = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_drug_name);
            holder.otcView = (TextView) convertView.findViewById(R.id.tv_otc);
            holder.specView = (TextView) convertView.findViewById(R.id.textView_spec);
            holder.factoryView = (TextView) convertView.findViewById(R.id.textView_mafactory);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_drug_price);
            holder.addedView = (TextView) convertView.findViewById(R.id.tv_added_tag);
            holder.statusView = (TextView) convertView.findViewById(R.id.update_status);
            holder.editPriceView = (TextView) convertView.findViewById(R.id.tv_edit_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DrugBean drug = drugs.get(position);

        String letter = letterOf(drug);
        // The header shows on the first row of each run of one letter, compared with the row
        // above, so runs form only if the caller sorted the rows by name.
        boolean firstOfLetter = position == 0 || !letter.equals(letterOf(drugs.get(position - 1)));
        holder.indexView.setVisibility(showIndex && firstOfLetter ? View.VISIBLE : View.GONE);
        holder.indexView.setText(letter);

        // The checkbox shows in selection mode or when checkboxes are forced on; its selected
        // state mirrors the selection, and a disabled box means canSelect refuses the drug.
        boolean checkable = selectable || showCheckbox;
        holder.checkView.setVisibility(checkable ? View.VISIBLE : View.GONE);
        holder.checkView.setSelected(indexOfSelected(drug) >= 0);
        holder.checkView.setEnabled(canSelect(drug));
        // A fresh listener on each bind captures this row's drug, which recycled rows require.
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With selection off, tapping an unchecked box reports a click instead of
                // selecting, while a checked box still toggles off.
                if (selectable || indexOfSelected(drug) >= 0) {
                    toggle(drug);
                } else if (listener != null) {
                    listener.onDrugClicked(drug);
                }
            }
        });

        holder.nameView.setText(drug.getMedicineName());
        holder.otcView.setVisibility(drug.isPrescription() ? View.VISIBLE : View.GONE);
        holder.specView.setText(drug.getSpecification() == null ? "" : drug.getSpecification());
        holder.factoryView.setText(drug.getManufacturerName() == null ? "" : drug.getManufacturerName());
        // Zero or negative prices print blank; e.g. 12.5 prints as ¥12.50.
        holder.priceView.setText(drug.getPrice() > 0 ? String.format("¥%.02f", drug.getPrice()) : "");

        holder.addedView.setVisibility(platformMode && showAddedTag && drug.isAdded() ? View.VISIBLE : View.GONE);
        // Status label: never for platform drugs; for shop drugs, always on lists that are not
        // online, and on online lists only after setEditable(true).
        boolean statusShown = !platformMode && (showStatus || !onlineList);
        holder.statusView.setVisibility(statusShown ? View.VISIBLE : View.GONE);
        holder.statusView.setText(drug.isAdded() ? "已上架" : "未上架");

        // The price button shows in exactly the case where onItemClick would call onEditPrice.
        boolean priceEditable = manageMode && !selectable && !platformMode && !showCheckbox;
        holder.editPriceView.setVisibility(priceEditable ? View.VISIBLE : View.GONE);
        holder.editPriceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditPrice(drug);
                }
            }
        });

        // Reset to the placeholder first, so a recycled row never keeps the previous drug's
        // picture, including when this drug has no image URL.
        holder.logoView.setImageResource(R.drawable.drug_default);
        if (drug.getImgUrl() != null && drug.getImgUrl().length() > 0 && context != null) {
            ImageCompressor.getInstance(context).displayImage(holder.logoView, drug.getImgUrl());
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // ListView positions count header views, so they are shifted back; taps on headers or
            // footers then fall outside drugs and are ignored.
            position -= ((ListView) parent).getHeaderViewsCount();
        }
        if (!itemClickable || position < 0 || position >= drugs.size()) {
            return;
        }
        DrugBean drug = drugs.get(position);
        // Selection wins; otherwise shop drugs in manage mode go to price editing and everything
        // else goes to onDrugClicked.
        if (selectable) {
            toggle(drug);
        } else if (listener == null) {
            return;
        } else if (manageMode && !platformMode && !showCheckbox) {
            listener.onEditPrice(drug);
        } else {
            listener.onDrugClicked(drug);
        }
    }

    // ---------------- 索引 ----------------

    private String letterOf(DrugBean drug) {
        // Takes the first character of the trimmed name and romanises it, so a name starting with
        // a Han character whose reading begins with y files under Y; digits, symbols and blank
        // names go under #.
        String name = drug.getMedicineName();
        if (name == null || name.trim().length() == 0) {
            return OTHER_LETTER;
        }
        String first = name.trim().substring(0, 1);
        String cached = letterCache.get(first);
        if (cached != null) {
            return cached;
        }
        String latin = first;
        try {
            if (toLatin == null) {
                // android.icu exists only from Android API level 24, so older devices raise a
                // LinkageError, which the catch below absorbs.
                toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            latin = toLatin.transliterate(first);
        } catch (RuntimeException | LinkageError e) {
            // 此处无法音译：只有拉丁字母开头的才归入对应字母
        }
        String letter = OTHER_LETTER;
        if (latin.length() > 0) {
            char c = Character.toUpperCase(latin.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                letter = String.valueOf(c);
            }
        }
        // Cached even when it is #, so a character that failed to transliterate is not tried
        // again.
        letterCache.put(first, letter);
        return letter;
    }

    /**
     * Collects each distinct letter once, then sorts A to Z with # last; e.g. rows lettered B, #,
     * A give the sections A, B, #.
     */
    private void updateSections() {
        List<String> letters = new ArrayList<>();
        for (DrugBean drug : drugs) {
            String letter = letterOf(drug);
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        java.util.Collections.sort(letters, new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                if (a.equals(b)) {
                    return 0;
                }
                if (OTHER_LETTER.equals(a)) {
                    return 1;
                }
                if (OTHER_LETTER.equals(b)) {
                    return -1;
                }
                return a.compareTo(b);
            }
        });
        sections = letters.toArray(new String[letters.size()]);
    }

    @Override
    public void notifyDataSetChanged() {
        // Drops links for quotes no longer contained in quotes, so code that removes quotes only
        // needs to edit the list.
        quoteDrugs.keySet().retainAll(quotes);
        // Sections are rebuilt before the base notify, so the indexer matches the new rows when
        // the list redraws.
        updateSections();
        super.notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns -1 for an unknown section index; otherwise the first row with that letter, not
        // counting ListView headers.
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return -1;
        }
        for (int i = 0; i < drugs.size(); i++) {
            if (sections[sectionIndex].equals(letterOf(drugs.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Out-of-range positions and unmatched letters fall back to section 0.
        if (position < 0 || position >= drugs.size()) {
            return 0;
        }
        String letter = letterOf(drugs.get(position));
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(letter)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Child views of one row, looked up once at inflation.
     */
    static class ViewHolder {
        TextView indexView;
        ImageView checkView;
        ImageView logoView;
        TextView nameView;
        TextView otcView;
        TextView specView;
        TextView factoryView;
        TextView priceView;
        TextView addedView;
        TextView statusView;
        TextView editPriceView;
    }

    /**
     * Callbacks from the adapter to its host; the last two end the bulk operations and follow a
     * selection clear that does not call onSelectionChanged.
     */
    public interface DrugListListener {
        /** 选中的药品有变化（勾选、取消勾选、定价、全选或全不选）。 */
        void onSelectionChanged(List<DrugBean> selected);

        /** 点击了某药品以定价或选取（报价、平台药品）。 */
        void onDrugClicked(DrugBean drug);

        /** 点击了门店药品以查看详情并修改价格。 */
        void onEditPrice(DrugBean drug);

        /** 选中药品已上架或下架；选择已清空，列表应重新加载。 */
        void onSelectionReset();

        /** 选中药品已删除并移除其行；选择已清空。 */
        void onSelectionEmpty();
    }
}
