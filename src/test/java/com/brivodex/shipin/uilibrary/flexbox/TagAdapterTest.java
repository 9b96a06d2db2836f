/*
 * Tests the flexbox tag adapters by binding them into a plain LinearLayout and reading back the
 * BaseTagView children, their text colour and background fill. They check that null and empty
 * items produce no tag and that preselected items start highlighted. They also check that clicks
 * toggle selection and that a preselected map counts as selected when it carries the same name.
 */
package com.brivodex.shipin.uilibrary.flexbox;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

import com.brivodex.shipin.uilibrary.flexbox.widget.BaseTagView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TagAdapterTest {

    /**
     * JUnit builds a new instance per test, so each test binds into an empty parent.
     */
    private final LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());

    private BaseTagView<?> tag(int i) {
        return (BaseTagView<?>) parent.getChildAt(i);
    }

    private static int background(BaseTagView<?> tag) {
        // Tag backgrounds are GradientDrawables, and the fill's default colour tells selected from
        // normal.
        return ((GradientDrawable) tag.getBackground()).getColor().getDefaultColor();
    }

    private static Map<String, Object> named(String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        return map;
    }

    @Test
    public void stringTagsShowSelectionAndToggle() {
        StringTagAdapter adapter = new StringTagAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList("美食", null, "", "旅行", "运动"), Collections.singletonList("旅行"));
        adapter.bindView(parent);

        assertEquals(3, parent.getChildCount());
        assertEquals("旅行", tag(1).getTextView().getText().toString());
        assertEquals(Color.WHITE, tag(1).getTextView().getCurrentTextColor());
        assertEquals(0xFF2196F3, background(tag(1)));
        assertEquals(0xFF333333, tag(0).getTextView().getCurrentTextColor());
        assertEquals(0xFFEEEEEE, background(tag(0)));
        assertEquals(Collections.singletonList("旅行"), adapter.getSelectedItems());

        // Clicks toggle: tag 0 becomes selected and tag 1 unselected, leaving only the first item
        // selected.
        tag(0).performClick();
        tag(1).performClick();
        assertEquals(Color.WHITE, tag(0).getTextView().getCurrentTextColor());
        assertEquals(0xFFEEEEEE, background(tag(1)));
        assertEquals(Collections.singletonList("美食"), adapter.getSelectedItems());
    }

    @Test
    public void mapTagsMatchSelectionByName() {
        Map first = named("春季"), second = named("夏季");
        MapTagAdapter adapter = new MapTagAdapter(RuntimeEnvironment.getApplication(),
                Arrays.<Map>asList(first, null, named(""), second), Collections.<Map>singletonList(named("夏季")));
        adapter.bindView(parent);

        assertEquals(2, parent.getChildCount());
        assertEquals("春季", tag(0).getTextView().getText().toString());
        assertEquals(Collections.singletonList(second), adapter.getSelectedItems());
        tag(0).performClick();
        // second was selected before first was clicked, yet the result lists first then second, so
        // selections follow adapter order rather than click order.
        assertEquals(Arrays.asList(first, second), adapter.getSelectedItems());
    }
}
