package com.fenbetor.egodrug.drugstore.module.member;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.fenbetor.egodrug.drugstore.module.main.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Opens the member screens the way a user reaches them, and reads what they show. */
public abstract class MemberCase extends ShopCase {

    /** Home, the 门店 segment, the 会员管理 tile: the member list, once it shows members. */
    protected MemberListSortActivity openMembers() {
        return openMembers(signIn());
    }

    /** The same, for an account already signed in. */
    protected static MemberListSortActivity openMembers(final MainActivity main) {
        clickText(main, "门店");
        // The tile only appears once the 门店 segment has loaded, so the grid is searched after
        // that.
        waitUntil(new Condition() {
            public boolean holds() {
                return findText(main.getWindow().getDecorView(), "会员管理") != null;
            }
        });
        GridView tiles = (GridView) main.findViewById(R.id.gv_main);
        // Finds the tile by its text, so the test does not depend on the tile's position.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (findText(tiles.getChildAt(i), "会员管理") != null) {
                // Lets delayed work on the main looper run before the tap.
                pass(600);
                tiles.performItemClick(tiles.getChildAt(i), i, i);
            }
        }
        final MemberListSortActivity list = (MemberListSortActivity) next();
        // Returns only once members show, so callers can read names at once.
        waitUntil(new Condition() {
            public boolean holds() {
                return !names(list).isEmpty();
            }
        });
        return list;
    }

    /** The names the rows of the screen's member list show, top first. */
    protected static List<String> names(Activity screen) {
        return column(screen, R.id.lv_member, R.id.tv_member_nick);
    }

    /** The texts that the rows of a list show in one view, top first (header and footer rows left out). */
    protected static List<String> column(Activity screen, int listId, int textId) {
        ListView list = (ListView) screen.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        // A list with no adapter yields an empty list. Rows without a TextView under textId are
        // skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Builds each row fresh from the adapter, so rows off the screen are read too.
            View row = adapter.getView(i, null, list);
            View text = row == null ? null : row.findViewById(textId);
            if (text instanceof TextView) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    /** Taps the member row with this name in the list: the member's profile, once loaded. */
    protected static MemberInfoSimpleActivity openProfile(Activity screen, final String name) {
        ListView list = (ListView) screen.findViewById(R.id.lv_member);
        // The name must be one the list shows.
        int position = names(screen).indexOf(name);
        list.performItemClick(null, position, 0);
        final MemberInfoSimpleActivity profile = (MemberInfoSimpleActivity) next();
        waitUntil(new Condition() {
            public boolean holds() {
                // The profile fills in after it opens, so this waits for the nickname instead of
                // the screen's start.
                return text(profile, R.id.tv_member_nick).equals(name);
            }
        });
        return profile;
    }

    /** The list, then the profile of 李建国, the member the seed gives readings and histories. */
    protected MemberInfoSimpleActivity openLi() {
        return openProfile(openMembers(), "李建国");
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public interface Value {
        Object get();
    }

    /** Waits until the value equals expected; fails showing the last value when it never does. */
    protected static void awaitEquals(final Object expected, final Value value) {
        // If the wait times out, the assert runs again so the failure shows both the expected and
        // the last value.
        try {
            waitUntil(new Condition() {
                public boolean holds() {
                    // Advances the clock 50 ms on each check, so delayed posts get their turn.
                    pass(50); // screens that load after a short delay
                    return expected.equals(value.get());
                }
            });
        } catch (AssertionError e) {
            org.junit.Assert.assertEquals(expected, value.get());
        }
    }

    /** Waits until the latest toast shows this text. */
    protected static void awaitToast(final String message) {
        waitUntil(new Condition() {
            public boolean holds() {
                // Only the latest toast counts. An earlier toast with this text does not end the
                // wait.
                return message.equals(lastToast());
            }
        });
    }

    /** Lets the clock go on a little (delayed posts), then the main looper run. */
    protected static void pass(long millis) {
        // Runs every post on the main looper that falls due within this many milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Presses a button of the latest picker or dialog. */
    protected static void clickInDialog(String text) {
        // Fails with the button text when the latest dialog shows no view with it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = findText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no dialog button " + text);
        }
        click(view);
    }

    /** Turns a wheel of the latest picker to the given value, as a user's swipe does. */
    protected static void turnWheel(int wheel, int value) throws Exception {
        List<NumberPicker> wheels = new ArrayList<NumberPicker>();
        // Wheels are numbered in depth-first view order.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
        // setValue would not notify listeners. setValueInternal with true fires the change
        // listener as a swipe does.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(wheels.get(wheel), value, true);
    }

    /**
     * Depth-first search. A picker's own children are not searched.
     */
    private static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }
}
