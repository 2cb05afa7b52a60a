/*
 * Tests the member screens against the fake server's store, starting from the member list that
 * openMembers reaches through the home screen. The tests cover filtering and ordering the list
 * through its drop-down menu, switching stores as a chain admin, searching, adding a new or an
 * already known member, and the profile's readings with its call and chat buttons. They also edit
 * basic info, illness history and allergies, checking both the stored records and what the profile
 * then shows. A return to an earlier screen is simulated by calling onResume on it, and
 * asynchronous loads are awaited with waitUntil or awaitEquals before any assertion.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.module.Comment.CommentTest;
import com.fenbetor.egodrug.drugstore.module.address.ShopChooseActivity;
import com.fenbetor.egodrug.drugstore.widget.DropDownMenu;
import com.google.gson.JsonObject;

import backend.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Seeded store 1001 has three members: 李建国 (3001, 13900001111), 赵敏 (3002) and 陈伟 (3003,
 * 13900004444). The tests below rely on these records.
 */
public class MemberTest extends MemberCase {

    /** Picks an item of a drop-down tab (0 member type, 1 order) and waits for the list to show these names. */
    private static void pick(final MemberListSortActivity list, int tab, int item, String... expected) {
        // The menu's first child is the tab bar, and its third holds one popup per tab, each with
        // a list_view of options. The same tab index picks both the tab and its popup.
        DropDownMenu menu = (DropDownMenu) list.findViewById(R.id.dropDownMenu);
        click(((ViewGroup) menu.getChildAt(0)).getChildAt(tab));
        ViewGroup popups = (ViewGroup) menu.getChildAt(2);
        clickItem((ListView) popups.getChildAt(tab).findViewById(R.id.list_view), item);
        awaitEquals(Arrays.asList(expected), new Value() {
            public Object get() {
                return names(list);
            }
        });
    }

    @Test
    public void listFiltersAndSortsTheStoresMembers() {
        MemberListSortActivity list = openMembers();
        // The default order puts 陈伟 first. Each pick changes only its own tab, so the filter and
        // the order chosen earlier both stay in force. For example, the 按测量次数 order is applied to
        // the 活跃会员 filter, and then to all members.
        assertEquals(Arrays.asList("陈伟", "赵敏", "李建国"), names(list));
        pick(list, 0, 1, "陈伟", "李建国");          // 慢病会员
        pick(list, 0, 4, "李建国");                  // 重点跟踪
        pick(list, 0, 3, "陈伟");                    // 流失会员: no activity for 90 days
        pick(list, 0, 2, "赵敏", "李建国");          // 活跃会员: readings or orders in 30 days
        pick(list, 1, 2, "李建国", "赵敏");          // 按测量次数
        pick(list, 0, 0, "李建国", "陈伟", "赵敏");  // 所有会员
        pick(list, 1, 1, "李建国", "赵敏", "陈伟");  // 按在线消费金额
    }

    @Test
    public void aChainAdminSwitchesTheStore() {
        final MemberListSortActivity list = openMembers(CommentTest.signInAs("13800000009"));
        assertEquals(Arrays.asList("孙丽"), names(list)); // the chain's first store, 解放路店
        // The title drop-down opens the store chooser.
        click(list.findViewById(R.id.linearLayout_dropdown));
        final ShopChooseActivity chooser = (ShopChooseActivity) next();
        pass(200); // it refreshes a moment after showing
        waitUntil(new Condition() {
            public boolean holds() {
                return column(chooser, R.id.lv_endlistview, R.id.tv_name).contains("西溪店");
            }
        });
        // The chooser row is located by its name and then tapped.
        clickItem((ListView) chooser.findViewById(R.id.lv_endlistview),
                column(chooser, R.id.lv_endlistview, R.id.tv_name).indexOf("西溪店"));
        // The chooser's result is delivered to the list by hand, with the chooser's own result
        // code and intent. The list then reloads with the other store's members and title.
        shadowOf(list).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        awaitEquals(Arrays.asList("周强"), new Value() {
            public Object get() {
                return names(list);
            }
        });
        assertEquals("西溪店", text(list, R.id.module_title));
    }

    @Test
    public void searchFindsMembersByPhoneOrName() {
        MemberListSortActivity list = openMembers();
        click(list.findViewById(R.id.module_edit_title));
        final MemberSearchActivity search = (MemberSearchActivity) next();
        ((EditText) search.findViewById(R.id.module_edit_title)).setText("1390000");
        click(search.findViewById(R.id.btn_search));
        waitUntil(new Condition() {
            public boolean holds() {
                return names(search).size() == 3;
            }
        });
        ((EditText) search.findViewById(R.id.module_edit_title)).setText("赵");
        click(search.findViewById(R.id.btn_search));
        waitUntil(new Condition() {
            public boolean holds() {
                return names(search).equals(Arrays.asList("赵敏"));
            }
        });
        assertEquals("赵敏", text(openProfile(search, "赵敏"), R.id.tv_member_nick));
    }

    @Test
    public void addedMemberOpensInTheProfileAndJoinsTheList() {
        MemberListSortActivity list = openMembers();
        click(list.findViewById(R.id.iv_add));
        MemberAddActivity add = (MemberAddActivity) next();
        ((EditText) add.findViewById(R.id.et_phone)).setText("1390000555");
        // Ten digits fail the length check on the screen itself, so the toast is there right after
        // the click.
        click(add.findViewById(R.id.tv_confirm));
        assertEquals("请填写11位手机号码", lastToast());
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900005555");
        ((EditText) add.findViewById(R.id.et_name)).setText("周芳");
        click(add.findViewById(R.id.tv_confirm));
        final MemberInfoSimpleActivity profile = (MemberInfoSimpleActivity) next();
        waitUntil(new Condition() {
            public boolean holds() {
                return text(profile, R.id.tv_member_nick).equals("周芳");
            }
        });
        // Saving opens the new member's profile and closes the add screen, and the stored member
        // belongs to store 1001.
        assertTrue(add.isFinishing());
        assertEquals(1001, Store.num(server.store().where("members", "phoneNumber", "13900005555").get(0), "drugstoreInfoId"));
        list.onResume(); // back on the list
        final MemberListSortActivity shown = list;
        waitUntil(new Condition() {
            public boolean holds() {
                // In the default order the new member comes first.
                return names(shown).equals(Arrays.asList("周芳", "陈伟", "赵敏", "李建国"));
            }
        });
    }

    @Test
    public void addingAKnownPhoneOffersItsProfile() {
        MemberListSortActivity list = openMembers();
        click(list.findViewById(R.id.iv_add));
        MemberAddActivity add = (MemberAddActivity) next();
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900001111");
        click(add.findViewById(R.id.tv_confirm));
        // A phone already in the store brings up a confirm dialog, found by its outmost_container,
        // instead of adding the member.
        waitUntil(new Condition() {
            public boolean holds() {
                return add.findViewById(R.id.outmost_container) != null;
            }
        });
        // Confirming opens the existing member's profile. Store 1001 still has three members, so
        // no duplicate was made.
        click(findText(add.findViewById(R.id.outmost_container), "确定"));
        final MemberInfoSimpleActivity profile = (MemberInfoSimpleActivity) next();
        waitUntil(new Condition() {
            public boolean holds() {
                return text(profile, R.id.tv_member_nick).equals("李建国");
            }
        });
        assertEquals(3, server.store().where("members", "drugstoreInfoId", 1001).size());
    }

    @Test
    public void profileShowsDataReadingsAndHistoriesAndCallsOrChats() {
        MemberInfoSimpleActivity profile = openLi();
        assertEquals("男", text(profile, R.id.tv_member_sexy));
        assertEquals("172cm", text(profile, R.id.tv_member_height));
        assertEquals("糖尿病(2015.03),高血压(2018.06)", text(profile, R.id.tv_illness));
        assertEquals("青霉素类", text(profile, R.id.tv_allergy));
        // A reading shows its value and kind separated by three spaces, with its assessment in a
        // separate view.
        assertEquals("8.2mmol/L   餐后血糖", text(profile, R.id.tv_sugar_value));
        assertEquals("偏高", text(profile, R.id.tv_sugar_result));
        assertEquals("135/88mmHg   72bpm", text(profile, R.id.tv_bp_value));
        assertEquals("正常", text(profile, R.id.tv_bp_result));

        // The phone icon asks for confirmation first, and pressing 呼叫 starts an ACTION_CALL to the
        // member's number.
        click(profile.findViewById(R.id.iv_phone));
        clickText(profile, "呼叫");
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900001111", call.getDataString());

        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_chat).getVisibility());
        click(profile.findViewById(R.id.iv_chat));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getClassName().endsWith("ChatActivity"));
    }

    @Test
    public void basicInfoOfAMemberWithoutBirthdayIsSaved() {
        // With the birthday removed from 赵敏's record, the edit screen starts with an empty birth
        // field.
        server.store().find("members", "shopMemberId", 3002).remove("birthday");
        MemberInfoSimpleActivity profile = openProfile(openMembers(), "赵敏");
        click(profile.findViewById(R.id.tv_info_edit));
        MemberBasicInfoActivity edit = (MemberBasicInfoActivity) next();
        assertEquals("", text(edit, R.id.et_member_birth));
        click(edit.findViewById(R.id.et_member_birth));
        // Confirming the date picker without turning it gives today, so the stored birthday is
        // today's date as yyyyMMdd.
        clickInDialog("确定");
        // Tapping the key-point row is what sets isFocusTrack to 1 in the saved record.
        click(edit.findViewById(R.id.lay_key_point));
        ((EditText) edit.findViewById(R.id.et_member_address)).setText("文三路201号");
        click(edit.findViewById(R.id.tv_save));
        awaitToast("保存成功");
        JsonObject member = server.store().find("members", "shopMemberId", 3002);
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), Store.text(member, "birthday"));
        assertEquals(1, Store.num(member, "isFocusTrack"));
        assertEquals("文三路201号", Store.text(member, "address"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aPhoneHeldByAnotherMemberIsRefused() {
        MemberInfoSimpleActivity profile = openProfile(openMembers(), "陈伟");
        click(profile.findViewById(R.id.tv_info_edit));
        MemberBasicInfoActivity edit = (MemberBasicInfoActivity) next();
        ((EditText) edit.findViewById(R.id.et_member_phone)).setText("13900002222");
        click(edit.findViewById(R.id.tv_save));
        awaitToast("该手机号码已被占用，请重新输入");
        // On refusal the field goes back to the member's own number, and the stored phone is
        // unchanged.
        assertEquals("13900004444", text(edit, R.id.et_member_phone));
        assertEquals("13900004444", Store.text(server.store().find("members", "shopMemberId", 3003), "phoneNumber"));
    }

    /** The row of a history screen whose fixed item shows this name. */
    private static View item(android.app.Activity screen, String name) {
        // The rows are plain children of a LinearLayout, so each child's tv_head is checked in
        // turn, and a missing name fails the test.
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.lv_member_illness);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.tv_head).equals(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + name);
    }

    /**
     * Returns the last child, the row holding the add button.
     */
    private static View lastRow(android.app.Activity screen) {
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.lv_member_illness);
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    private static View lastItem(android.app.Activity screen) {
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.lv_member_illness);
        return rows.getChildAt(rows.getChildCount() - 2); // the add row comes last
    }

    @Test
    public void illnessHistoryIsEditedAndShownOnTheProfile() {
        final MemberInfoSimpleActivity profile = openLi();
        click(profile.findViewById(R.id.lay_illness_all));
        final MemberIllnessHistoryActivity history = (MemberIllnessHistoryActivity) next();
        // The screen is read only after all its rows are built: seven here, counting the add row.
        waitUntil(new Condition() {
            public boolean holds() {
                return ((LinearLayout) history.findViewById(R.id.lv_member_illness)).getChildCount() == 7;
            }
        });
        View heart = item(history, "冠心病");
        // Tapping the head checks 冠心病. Its time picker, confirmed without turning, gives the
        // current month, which the profile later shows as yyyy.MM.
        click(heart.findViewById(R.id.lay_head));
        click(heart.findViewById(R.id.tv_time));
        clickInDialog("确定");
        // A new custom row left without a name blocks saving with a toast that is checked at once.
        click(lastRow(history).findViewById(R.id.lay_add));
        click(history.findViewById(R.id.tv_save));
        assertEquals("请填写自定义疾病史名称", lastToast());
        ((EditText) lastItem(history).findViewById(R.id.et_head)).setText("痛风");
        click(history.findViewById(R.id.tv_save));
        awaitToast("保存成功");
        // 李建国 already had 糖尿病 and 高血压, so adding 冠心病 and 痛风 brings his stored illnesses to four.
        assertEquals(4, server.store().where("memberIllnesses", "shopMemberId", 3001).size());

        profile.onResume(); // back on the profile
        final String month = new SimpleDateFormat("yyyy.MM").format(new Date());
        // The custom illness 痛风 appears without a bracketed time, since none was picked for it.
        awaitEquals("糖尿病(2015.03),高血压(2018.06),冠心病(" + month + "),痛风", new Value() {
            public Object get() {
                return text(profile, R.id.tv_illness);
            }
        });
    }

    @Test
    public void allergyHistoryIsEditedAndShownOnTheProfile() {
        final MemberInfoSimpleActivity profile = openLi();
        click(profile.findViewById(R.id.lay_allergy_all));
        final MemberAllergyActivity allergies = (MemberAllergyActivity) next();
        waitUntil(new Condition() {
            public boolean holds() {
                return ((LinearLayout) allergies.findViewById(R.id.lv_member_illness)).getChildCount() == 6;
            }
        });
        click(item(allergies, "青霉素类").findViewById(R.id.lay_head)); // no longer allergic
        // Tapping 头孢类 marks it as an allergy.
        click(item(allergies, "头孢类").findViewById(R.id.lay_head));
        click(lastRow(allergies).findViewById(R.id.lay_add));
        ((EditText) lastItem(allergies).findViewById(R.id.et_head)).setText("布洛芬");
        click(allergies.findViewById(R.id.tv_save));
        awaitToast("保存成功");
        profile.onResume();
        // 青霉素类 is gone, and the remaining entries appear in row order, with the custom 布洛芬 last.
        awaitEquals("头孢类,布洛芬", new Value() {
            public Object get() {
                return text(profile, R.id.tv_allergy);
            }
        });
    }
}
