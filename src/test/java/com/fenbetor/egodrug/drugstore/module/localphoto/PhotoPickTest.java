/*
 * Checks that both local photo pickers stop at the number of photos set by their launching intent.
 * Each test writes photo files with phonePhotos so the picker's grid lists them. It then taps grid
 * items and reads the done button's label and the toasts. For the gallery, it also reads the list
 * of paths in the result intent. The media store query lists the files newest first, so grid item
 * 0 is the last file written.
 */
package com.fenbetor.egodrug.drugstore.module.localphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.module.manager.CatalogueCase;
import com.fenbetor.egodrug.drugstore.photo.GalleryGridActivity;
import com.fenbetor.egodrug.drugstore.photo.PhotoSelector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The local photo pickers keep to the number of photos their caller asks for. */
public class PhotoPickTest extends CatalogueCase {

    @Test
    public void galleryPicksUpToTheCount() throws Exception {
        List<String> paths = phonePhotos(3);
        // selectedImages is static, so it is cleared before the gallery opens; the label then
        // starts at 0/2.
        PhotoSelector.selectedImages.clear();
        // The "count" extra sets the gallery's limit to 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryGridActivity.class).putExtra("count", 2);
        Activity gallery = Robolectric.buildActivity(GalleryGridActivity.class, intent).setup().get();
        AdapterView<?> grid = (AdapterView<?>) gallery.findViewById(R.id.gridview);
        // Three files give exactly three grid items, with no extra cell.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("完成(0/2)", text(gallery, R.id.top_right_btn));
        tapRow(grid, 0);
        tapRow(grid, 1);
        tapRow(grid, 2);
        // The third tap goes over the limit of 2, so a toast names the limit and that photo stays
        // unticked.
        waitForToast("最多选择2张图片");
        tapRow(grid, 0); // untick the newest
        tapRow(grid, 2);
        click(gallery.findViewById(R.id.top_right_btn));
        assertTrue(gallery.isFinishing());
        // The result's "data" extra is a serializable list of the ticked paths; the cast is
        // unchecked.
        List<String> picked = (List<String>) shadowOf(gallery).getResultIntent().getSerializableExtra("data");
        assertEquals(2, picked.size());
        // With three files, items 0, 1 and 2 are paths 2, 1 and 0. Items 1 and 2 are left ticked,
        // so the result holds paths 1 and 0.
        assertTrue(picked.contains(paths.get(1)) && picked.contains(paths.get(0)));
    }

    @Test
    public void selectPhotoKeepsToItsMaximum() throws Exception {
        phonePhotos(2);
        // The "max" extra sets this picker's limit to 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class).putExtra("max", 1);
        Activity picker = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
        // Confirming with nothing ticked only shows a toast.
        click(picker.findViewById(R.id.top_right_btn));
        waitForToast("请选择图片");
        AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.gridview);
        tapRow(grid, 0);
        tapRow(grid, 1);
        // The second tap goes past the maximum of 1, so the label stays at 1/1.
        waitForToast("图片已经满了");
        assertEquals("完成(1/1)", text(picker, R.id.top_right_btn));
    }
}
