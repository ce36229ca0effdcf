/*
 * Lets the user choose a reading background and text color and previews each choice on a
 * TextDemoPanel before it is stored. onCreate loads the display schemes from storage and hides the
 * one active in the current day or night mode. It builds two padded cell lists and lays one of
 * them out as a table grid. Cell clicks, and results from the color and image pickers, update the
 * preview and two shared maps of choices. onPause writes those choices into the reading settings
 * unless a picker is open, and it always saves the highlighted cell positions for the current
 * night flag.
 */
package com.tormelin.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.BitmapUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.CryptoHelper;
import com.tormelin.setting.color.ColorPickerActivity;
import com.tormelin.ui.navbar.NavBarCallbacks;
import com.tormelin.storage.FileUtils;
import com.tormelin.ui.util.ResourceUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class BackgroundChooseActivity extends BaseActivity implements NavBarCallbacks.NightModeChecker {

    /**
     * Directory, resolved through StorageUtils.getWritablePath, into which onActivityResult writes
     * a JPEG copy of each picked image.
     */
    public final static String customImageDir = "/smiley_image/Custom/";
    /**
     * Stored in the "back_page_color" preferences under the current scheme's background path after
     * an image is picked.
     */
    private static final int defaultBgColor = 0xCC7A7A7A;
    /**
     * A scheme image path containing this prefix is read from the APK assets and tiled; any other
     * path is decoded as a plain file.
     */
    public final static String assetDirPrefix = TextBackSchemeLoader.ASSET_DIR_PATH;
    private final int thumbSize = 12;
    /**
     * mode holds one of these two values: background mode shows schemeItems and the image picker,
     * font mode shows colorItems only.
     */
    private final int modeBackground = 0x01;
    private final int modeFont = 0x00;
    private final int wideScreenWidth = 720;
    /**
     * 1-based order, from buildItems, of the highlighted background cell; it becomes -1 once a
     * picked color or image replaces it.
     */
    int selectedBgPosition;
    int selectedFontPosition;
    int schemeIndex;
    /**
     * Preference key prefixes; onCreate and onPause append the night flag, so "fitst" becomes
     * "fitsttrue" or "fitstfalse" and day and night keep separate highlights.
     */
    String bgPrefKey = "fitst";
    String fontPrefKey = "second";
    private TableLayout tableLayout;
    private List<Item> schemeItems, colorItems;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener pickerClickListener;
    private View pickPicView, pickColorView;
    private RadioGroup radioGroup;
    /**
     * Choices made on this screen, keyed by ItemType.value; onPause commits them only when the map
     * is not empty. Because BG and PICK_PIC both carry 8, a picked image replaces a background
     * color and the reverse.
     */
    private HashMap<Integer, StyleValue> selectedValues = null;
    /**
     * Background and text colors keyed by bgColorKey and fontColorKey, written to the page colors
     * in onPause.
     */
    SparseIntArray colorValues = null;

    int bgColorKey = 0x01;
    int fontColorKey = 0x10;
    private String prefName = "backgroundChoose";
    private int mode = 0x01;
    private int columns = 5;
    int bgWidth, bgHeight;
    View selectedBgView = null;
    View selectedFontView = null;
    View selectedView = null;
    private TextDemoPanel demoPanel;
    /**
     * Result of loadSchemes, read once; allSchemes copies it, and visibleSchemes holds what the
     * grid shows, with indexes that match visibleThumbs.
     */
    private DisplaySettings[] schemes = null;
    /**
     * Replaced in onCreate by settingContent.isNightMode(); it decides which scheme name loadData
     * hides and which preference keys hold the highlights.
     */
    private boolean nightMode = true;  // 记录夜间模式设置
    private int schemeCount = 0;
    private File[] schemeFiles = null;
    private DisplaySettings[] allSchemes = null;
    private DisplaySettings[] visibleSchemes = null;
    private Drawable[] schemeThumbs = null;
    private Drawable[] visibleThumbs = null;
    TableRow.LayoutParams itemLayoutParams;
    private DisplaySettings selectedScheme = null;
    /**
     * Path of the image in the preview, or null when the background is a plain color; it is passed
     * to both pickers and tested in onPause.
     */
    String customBgPath;
    private DisplaySettings currentScheme;// 当前样式
    /**
     * Set before a picker starts so the onPause that follows does not commit a half-made choice;
     * onActivityResult and onResume clear it.
     */
    boolean awaitingPick = false;// 等待内部Activity页面

    public BackgroundChooseActivity() {
        selectedBgPosition = 0;
        selectedFontPosition = -1;
        selectedScheme = null;

        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every cell bound by bindItemView carries its Item as tag; a padding cell has a
                // null type and falls into the empty first branch.
                Item item = (Item) v.getTag();
                if (item.getType() == null) {

                } else if (item.getType() == ItemType.BG) {
                    // 重置背景视图
                    demoPanel.recycleBitmap();
                    demoPanel.setBackgroundColor(item.getValue());
                    customBgPath = null;
                    if (selectedBgView != null) {
                        selectedBgView.setSelected(false);
                    }
                    selectedBgPosition = item.getOrder();
                    selectedBgView = v;
                    v.setSelected(true);
                    // Stored in both maps: colorValues feeds the page color and selectedValues the
                    // style color, and onPause reads both.
                    colorValues.put(bgColorKey, item.getValue());
                    selectedValues.put(ItemType.BG.value, new StyleValue(item.getValue()));
                } else if (item.getType() == ItemType.BG_FONT) {
                    if (selectedBgView != null) {
                        selectedBgView.setSelected(false);
                    }
                    selectedBgPosition = item.getOrder();
                    selectedBgView = v;
                    v.setSelected(true);
                    customBgPath = null;

                    // 设置字体颜色
                    if (selectedFontView != null) {
                        selectedFontView.setSelected(false);
                    }
                    // A preset pair supplies its own text color, so the font highlight is cleared;
                    // -1 matches no cell order.
                    selectedFontPosition = -1;
                    demoPanel.recycleBitmap();
                    demoPanel.setBackgroundColor(item.getBackgroundColor());
                    demoPanel.setColor(item.getTextColor());
                    demoPanel.invalidate();
                    colorValues.put(bgColorKey, item.getBackgroundColor());
                    colorValues.put(fontColorKey, item.getTextColor());
                    selectedValues.put(ItemType.FONT.value, new StyleValue(item.getTextColor()));
                    selectedValues.put(ItemType.BG.value, new StyleValue(item.getBackgroundColor()));
                } else if (item.getType() == ItemType.FONT) {
                    demoPanel.setColor(item.getValue());
                    demoPanel.invalidate();
                    if (selectedFontView != null) {
                        selectedFontView.setSelected(false);
                    }
                    selectedFontPosition = item.getOrder();
                    selectedFontView = v;
                    v.setSelected(true);
                    colorValues.put(fontColorKey, item.getValue());
                    selectedValues.put(ItemType.FONT.value, new StyleValue(item.getValue()));
                }
                else if (item.getType() == ItemType.SCHEME){

                    // For a scheme cell the value is its index into visibleSchemes, while the
                    // order is its cell position; applyScheme then updates the preview and both
                    // maps.
                    int schemeIndex = item.getValue();
                    selectedScheme = visibleSchemes[schemeIndex];

                    // 设置字体颜色
                    selectedFontPosition = -1;

                    if (selectedBgView != null) {
                        selectedBgView.setSelected(false);
                    }
                    selectedBgPosition = item.getOrder();
                    selectedBgView = v;
                    v.setSelected(true);
                    applyScheme(selectedScheme);
                } else if (item.getTargetClass() != null) {
                    // 内部跳转
                    BackgroundChooseActivity.this.awaitingPick = true;
                }
            }
        };
        pickerClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The color picker gets the current colors, the image path and the preview size,
                // and its result returns under request code 24; the image picker uses 8; tapping
                // the preview panel closes the screen.
                switch (v.getId()) {
                    case R.id.picker_color:
                        // Set before the picker starts because onPause runs as it opens; without
                        // it the unfinished state would be written to the settings.
                        BackgroundChooseActivity.this.awaitingPick = true;
                        Intent colorIntent = new Intent(BackgroundChooseActivity.this, ColorPickerActivity.class);
                        colorIntent.putExtra("mode_setting", mode);
                        //向颜色选取界面传递参数
                        colorIntent.putExtra("font", demoPanel.getColor());
                        colorIntent.putExtra("bg", demoPanel.getBackgroundColor());
                        colorIntent.putExtra("bitmap", customBgPath);
                        colorIntent.putExtra("width", bgWidth);
                        colorIntent.putExtra("height", bgHeight);
                        startActivityForResult(colorIntent, ItemType.PICK_COLOR.value);
                        break;
                    case R.id.picker_pic:
                        BackgroundChooseActivity.this.awaitingPick = true;
                        Intent picIntent = new Intent(BackgroundChooseActivity.this, ImagePickerActivity.class);
                        picIntent.putExtra("mode_setting", mode);
                        picIntent.putExtra("font", demoPanel.getColor());
                        picIntent.putExtra("bg", demoPanel.getBackgroundColor());
                        picIntent.putExtra("bitmap", customBgPath);
                        picIntent.putExtra("width", bgWidth);
                        picIntent.putExtra("height", bgHeight);
                        startActivityForResult(picIntent, ItemType.PICK_PIC.value);
                        break;
                    case R.id.text_draw:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Builds both grid lists; each item's order is its 1-based position, which bindItemView
     * compares with the stored highlight.
     */
    private void buildItems() {
        schemeItems = new ArrayList<Item>();
        colorItems = new ArrayList<Item>();
        try {
            // One cell per visible scheme, with the array index as its value; if visibleSchemes is
            // null the loop throws, the exception is printed, and only the preset pairs follow.
            for (int i = 0; i < visibleSchemes.length; i++) {
                schemeItems.add(new SchemeItem(i, visibleSchemes[i].getBackgroundPath(), null, ItemType.SCHEME, schemeItems.size() + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //背景字体颜色 类型ItemType.BG_FONT  (colorValue, name, textColorValue )

        schemeItems.add(new LabeledColorItem(0xff7c7364, getString(R.string.an_ka_qi_se), 0xff26211a, ItemType.BG_FONT, schemeItems.size() + 1));
        schemeItems.add(new LabeledColorItem(0xff3a3226, getString(R.string.bin_lang_zi_ran), 0xff8c7861, ItemType.BG_FONT, schemeItems.size() + 1));
        schemeItems.add(new LabeledColorItem(0xff6b7d65, getString(R.string.dou_sha_lv), 0xff151f12, ItemType.BG_FONT, schemeItems.size() + 1));

        // Pads with invisible cells until the count is a multiple of columns: 7 items with 5
        // columns get orders 8, 9 and 10, and the check at size 10 ends the loop. showItems relies
        // on this so every cell index exists.
        for (int i = 0; i < columns; i++) {
            int order = schemeItems.size();
            if (order % columns == 0) {
                break;
            }
            schemeItems.add(new EmptyItem(0, null, order + 1));
        }
        // Fifteen fixed text colors; with 4 columns one null-type cell is added to reach 16, and
        // with 5 columns none is added.
        colorItems.add(new ColorItem(0xffffffff, ItemType.FONT, colorItems.size() + 1));
        colorItems.add(new ColorItem(0xffc0c0c0, ItemType.FONT, colorItems.size() + 1));
        colorItems.add(new ColorItem(0xff8c8c8c, ItemType.FONT, colorItems.size() + 1));
        colorItems.add(new ColorItem(0xff666666, ItemType.FONT, colorItems.size() + 1));
        colorItems.add(new ColorItem(0xff333333, ItemType.FONT, colorItems.size() + 1));
        colorItems.add(new ColorItem(0xff000000, ItemType.FONT, colorItems.size() + 1));
        colorItems.add(new ColorItem(0xffe2dbd2, ItemType.FONT, colorItems.size() + 1));
        colorItems.add(new ColorItem(0xffd0dfd1, ItemType.FONT, colorItems.size() + 1));
        colorItems.add(new ColorItem(0xffb8d2cf, ItemType.FONT, colorItems.size() + 1));
        colorItems.add(new ColorItem(0xff212936, ItemType.FONT, colorItems.size() + 1));
        colorItems.add(new ColorItem(0xff454039, ItemType.FONT, colorItems.size() + 1));
        colorItems.add(new ColorItem(0xff3d4e4e, ItemType.FONT, colorItems.size() + 1));
        colorItems.add(new ColorItem(0xff271010, ItemType.FONT, colorItems.size() + 1));
        colorItems.add(new ColorItem(0xff44393a, ItemType.FONT, colorItems.size() + 1));
        colorItems.add(new ColorItem(0xffb5ba9a, ItemType.FONT, colorItems.size() + 1));
        for (int i = 0; i < columns; i++) {
            int order = colorItems.size();
            if (order % columns == 0) {
                break;
            }
            colorItems.add(new ColorItem(0, null, order + 1));
        }

    }

    /**
     * Fills one inflated cell from items[position]; null-type padding is made invisible but still
     * takes up its column.
     */
    private void bindItemView(View view, List<Item> items, int position) {
        Item item = items.get(position);
        if (item.getType() == null) {
            view.setVisibility(View.INVISIBLE);
            return;
        }
        View v = view.findViewById(R.id.color);
        TextView text = (TextView) view.findViewById(R.id.text);
        if (item.getType() == ItemType.BG) {
            v.setBackgroundColor(item.getValue());
        } else if (item.getType() == ItemType.SCHEME) {
            // The label of a scheme cell is its background path; on products flagged by
            // R.bool.is_stories_product it passes through CryptoHelper.decrypt before
            // localization.
            String labelText = item.getLabel();
            if (ResourceUtil.getBoolean2(R.bool.is_stories_product)) {
                labelText = CryptoHelper.getInstance().decrypt(labelText);
            }
            text.setText(LocaleHelper.localizeText(labelText));
            // The label is drawn in the scheme's own text color, read with getSpacing, over the
            // thumbnail or color swatch from SchemeItem.getDrawable.
            text.setTextColor(visibleSchemes[item.getValue()].getSpacing());
            v.setBackgroundDrawable(item.getDrawable());
        } else if (item.getType() == ItemType.BG_FONT) {
            text.setText(item.getLabel());
            text.setTextColor(item.getTextColor());
            v.setBackgroundColor(item.getBackgroundColor());
        } else if (item.getType() == ItemType.FONT) {
            v.setBackgroundColor(item.getTextColor());
        } else {
            v.setBackgroundDrawable(item.getDrawable());
        }
        // Labels are hidden on the product flagged by R.bool.is_ereader_spain_product.
        text.setVisibility(ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) ? View.GONE : View.VISIBLE);
        view.setTag(item);
        view.setOnClickListener(itemClickListener);

        // Restores the highlight: the current mode decides whether the cell is matched against the
        // background position or the font position.
        int order = item.getOrder();
        if (mode == modeBackground) {
            if (order == selectedBgPosition) {
                selectedBgView = view;
                view.setSelected(true);
            }
        } else {
            if (order == selectedFontPosition) {
                selectedFontView = view;
                view.setSelected(true);
            }
        }
    }

    /**
     * 取得已打开背景插画的缩略图
     *
     * @return
     */
    private Drawable loadThumb(int index) {
        // The thumbnail name strips ".jpg" and appends "s1.jpg", so "/x/bg.jpg" becomes
        // "/x/bgs1.jpg"; an empty path gives null and the cell shows no image.
        String path = schemes[index].getImagePath();

        if (!TextUtils.isEmpty(path)) {
            String thumb = path.replace(".jpg", "") + "s1.jpg";

            Drawable dr = BitmapUtils.loadDrawable(thumb);

            return dr;
        }

        return null;
    }

    /**
     * 加载所有显示样式
     *
     * @return
     */
    private DisplaySettings[] loadSchemes() {
        DisplaySettings[] schemes;
        // 取得样式目录和所有文件
        String schemeDir = StorageUtils.resolveFile("/SettingScheme/", 0L).getPath();
        if (schemeDir == null) {
            return null;
        }

        // Every entry of the directory except those AppUtils.isCustomColorLabel accepts is loaded
        // as one scheme; a null listing yields an empty array rather than null.
        schemeFiles = new File(schemeDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !AppUtils.isCustomColorLabel(filename);
            }
        });
        // 获取所有存在的display setting
        int numSchemes = (schemeFiles == null) ? 0 : schemeFiles.length;

        schemes = new DisplaySettings[numSchemes];

        for (int i = 0; i < numSchemes; i++) {
            schemes[i] = TextBackSchemeLoader.loadSchemeFromDir(schemeFiles[i]);
        }
        return schemes;
    }

    /**
     * Switches which list fills the grid and shows the image picker only in background mode.
     * initView calls it for the first draw and switchMode calls it afterwards.
     */
    private void setMode(int mode) {
        this.mode = mode;
        if (mode == modeBackground) {
            pickPicView.setVisibility(View.VISIBLE);
        } else {
            pickPicView.setVisibility(View.GONE);
        }
        showItems(mode == modeBackground ? schemeItems : colorItems);
    }

    private void switchMode(int mode) {
        // A radio change to the mode already showing is ignored, so the grid is not rebuilt and
        // its highlights stay.
        if (this.mode == mode) {
            return;
        }
        setMode(mode);
    }

    /**
     * 将选中的样式应用到预览面板
     *
     * @param scheme
     */
    private void applyScheme(DisplaySettings scheme) {
        // A null scheme, as when onCreate found none, leaves the preview as initView loaded it.
        if (scheme == null)
            return;

        Uri uri;
        Bitmap bitmap;

        // Display mode 1 means an image background; other modes use the color from getAlphaValue.
        if (scheme.getDisplayMode() == 1) {
            customBgPath = scheme.getImagePath();

            if (!TextUtils.isEmpty(customBgPath)) {
                if (!customBgPath.contains(assetDirPrefix)) {
                    bitmap = BitmapFactory.decodeFile(customBgPath);
                } else {
                    InputStream stream;
                    try {
                        stream = getAssets().open(scheme.getImagePath());
                    } catch (IOException e) {
                        stream = null;
                        e.printStackTrace();
                    }
                    bitmap = BitmapFactory.decodeStream(stream);
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Asset images are tiled to bgWidth by bgHeight; file images are used at their
                    // own size.
                    bitmap = BitmapUtils.tileBitmap(bitmap, bgWidth, bgHeight, null, false);
                }

                demoPanel.setBitmap(bitmap);
                // The image path is recorded as a Uri under the BG key, so onPause takes its image
                // branch.
                uri = Uri.parse(customBgPath);
                selectedValues.put(ItemType.BG.value, new StyleValue(uri));
            } else {
                // An image scheme with an empty path returns here, before any color is recorded.
                return;
            }
        } else {
            demoPanel.recycleBitmap();
            demoPanel.setBackgroundColor(scheme.getAlphaValue());
            selectedValues.put(ItemType.BG.value, new StyleValue(scheme.getAlphaValue()));
            customBgPath = null;
        }

        // Page colors come from getPaddingBottom for the text and getPaddingRight for the
        // background; onPause writes them to the page settings.
        colorValues.put(fontColorKey, scheme.getPaddingBottom());
        colorValues.put(bgColorKey, scheme.getPaddingRight());
        try {
            SharedPreferences config_dialog_bottom_space = mContext.getSharedPreferences("back_page_color", Context.MODE_PRIVATE);
            int defaultValue = nightMode ? 0xa0fbfbe3 : 0xb5222222;
            // Copies the color saved under the chosen scheme's background path to the key of the
            // current scheme, falling back to 0xa0fbfbe3 when nightMode is true and 0xb5222222
            // otherwise; if currentScheme is null the call fails inside the try and this step is
            // skipped.
            config_dialog_bottom_space.edit().putInt(currentScheme.getBackgroundPath(), config_dialog_bottom_space.getInt(scheme.getBackgroundPath(), defaultValue)).commit();//记住不同位置颜色
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The text color for both the preview and the saved choice is read with getSpacing.
        selectedValues.put(ItemType.FONT.value, new StyleValue(scheme.getSpacing()));
        demoPanel.setColor(scheme.getSpacing());
        demoPanel.invalidate();
    }

    /**
     * 数据源初始化
     */
    private void loadData() {
        // 读入所有的样式
        if (schemes == null) {
             // Schemes are read from storage only once for each activity instance; later calls
             // reuse them.
             schemes = loadSchemes();
        }

        int schemeOffset = 0;

        schemeCount = 0;

        if (schemes != null) {
            schemeCount += schemes.length;
        }

        // Thumbnails are built only on the first call and only for image schemes (display mode 1);
        // the others stay null, and SchemeItem draws their color instead.
        boolean hasThumbs = (schemeThumbs != null);
        if (!hasThumbs) {
            if (schemeCount > 0) {
                schemeThumbs = new Drawable[schemeCount];
                visibleThumbs = new Drawable[schemeCount - 1];
                visibleThumbs = new Drawable[schemeCount - 1];
            }
        }

        if (schemes != null) {
            for (int i = 0; i < schemeCount; i++) {
                if (!hasThumbs) {
                    try {
                        if (schemes[i + schemeOffset].getDisplayMode() == 1) {
                            schemeThumbs[i] = loadThumb(i + schemeOffset);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // allSchemes is filled once and keeps the load order that the exclusion below indexes
        // into.
        if (allSchemes == null) {
            allSchemes = new DisplaySettings[schemeCount];

            if (schemes != null) {
                for (int i = 0; i < schemeCount; i++) {
                    allSchemes[i] = schemes[i + schemeOffset];
                }
            }
        }

        // When day and night use different schemes, the shown list leaves out the one active in
        // the current mode, so it has schemeCount - 1 cells. A count of 0 is raised to 1, which
        // gives empty arrays.
        if (!ReadSettings.getInstance().getDaySchemeName().equals(ReadSettings.getInstance().getNightSchemeName())) {
            if (schemeCount < 1) {
                schemeCount = 1;
            }

            if (nightMode) {
                visibleSchemes = null;
                visibleThumbs = null;
                visibleSchemes = new DisplaySettings[schemeCount - 1];
                visibleThumbs = new Drawable[schemeCount - 1];
                int displayPos = 0;

                boolean canRemoved = AppUtils.isCustomColorLabel(ReadSettings.getInstance().getNightSchemeName());

                // Stops once schemeCount - 1 slots are filled: with four schemes and the night
                // name matching index 2, the shown list is 0, 1, 3; if no name matches, indexes 0
                // to 2 fill it and the last scheme is left out.
                for (int i = 0; (i < schemeCount) && (displayPos < schemeCount - 1); i++) {
                    if (i < allSchemes.length) {
                        try {
                            // 把当前选中的背景图排除
                            if (!canRemoved && !allSchemes[i].getBackgroundPath().equals(ReadSettings.getInstance().getNightSchemeName()) || canRemoved && i != 5) {
                                visibleSchemes[displayPos] = allSchemes[i];
                                visibleThumbs[displayPos] = schemeThumbs[i];

                                displayPos += 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {

                // The same filtering for day mode, checked against the day scheme name.
                boolean canRemoved = AppUtils.isCustomColorLabel(ReadSettings.getInstance().getDaySchemeName());
                visibleSchemes = null;
                visibleThumbs = null;
                visibleSchemes = new DisplaySettings[schemeCount - 1];
                visibleThumbs = new Drawable[schemeCount - 1];
                int displayPos = 0;

                for (int i = 0; (i < schemeCount) && (displayPos < schemeCount - 1); i++) {
                    if (i < allSchemes.length) {
                        try {
                            // 把当前选中的背景图排除
                            if (!canRemoved && !allSchemes[i].getBackgroundPath().equals(ReadSettings.getInstance().getDaySchemeName()) || canRemoved && i != 5) {
                                visibleSchemes[displayPos] = allSchemes[i];
                                visibleThumbs[displayPos] = schemeThumbs[i];

                                displayPos += 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // With equal day and night names nothing is hidden: a single scheme is copied into a
            // new array and visibleThumbs is left as it was, while several schemes are shared by
            // reference with allSchemes and schemeThumbs.
            if (schemeCount == 1) {
                visibleSchemes = new DisplaySettings[schemeCount];
                visibleSchemes[0] = allSchemes[0];
            } else {
                visibleSchemes = allSchemes;
                visibleThumbs = schemeThumbs;
            }
        }
    }

    /**
     * 显示背景或字体颜色列表
     *
     * @param items
     */
    private void showItems(List<Item> items) {
        // Cached cells from the previous grid are dropped; bindItemView sets them again when a new
        // cell's order matches the stored position.
        selectedFontView = null;
        selectedBgView = null;
        tableLayout.removeAllViews();
        int layoutId;
        layoutId = R.layout.layout_background_choose_item;

        // Example: 10 items over 5 columns give 2 rows; n walks the list across rows, and the
        // padding in buildItems keeps it within bounds.
        int rows = (int) (Math.ceil(items.size() / (double) columns));

        for (int i = 0, n = 0; i < rows; i++) {
            try {
                TableRow row = new TableRow(BackgroundChooseActivity.this);
                row.setOrientation(LinearLayout.HORIZONTAL);

                for (int j = 0; j < columns; j++) {
                    View view = View.inflate(BackgroundChooseActivity.this, layoutId, null);
                    bindItemView(view, items, n++);
                    row.addView(view, itemLayoutParams);
                }
                tableLayout.addView(row);
            } catch (Exception e) {
                // A failure while inflating or binding stops the grid at the rows already added.
                e.printStackTrace();
                return;
            }
        }
    }

    void initView() {
        // Loads the panel's saved settings and demo paragraphs before applyScheme sets the preview
        // colors.
        demoPanel = (TextDemoPanel) findViewById(R.id.text_draw);
        demoPanel.loadSettings();
        demoPanel.setDrawMode(1);
        demoPanel.setParagraphData(getResources().getString(R.string.demo_paragraph_1), getResources().getString(R.string.demo_paragraph_2));

        // The bg and font radio buttons switch the grid between schemeItems and colorItems.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.bg:
                        switchMode(modeBackground);
                        break;
                    case R.id.font:
                        switchMode(modeFont);
                        break;
                    default:
                        break;
                }
            }
        });
        // Width 0 with weight 1 splits each row equally among its cells; 12-pixel top and bottom
        // margins space the rows apart.
        itemLayoutParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.weight = 1;
        itemLayoutParams.setMargins(0, 12, 0, 12);
        // Needs loadData and buildItems to have run, since it lays out schemeItems or colorItems
        // at once.
        setMode(mode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a picker re-enables saving in onPause, even when the picker returns no
        // data.
        awaitingPick = false;
        if (data == null) {
            return;
        }
        // Only a color result flagged "change" is applied; missing color extras fall back to the
        // preview's current colors.
        if ((requestCode == ItemType.PICK_COLOR.value) && data.getBooleanExtra("change", false)) {
            int font = data.getIntExtra("font", demoPanel.getColor());
            int bg = data.getIntExtra("bg", demoPanel.getBackgroundColor());
            // Result code 1 carries a background color and 0 a text color. The map key is masked
            // from the request code: 24 & 8 = 8 for BG, and 24 & 16 = 16 for FONT.
            if (resultCode == 1) {
                demoPanel.recycleBitmap();
                demoPanel.setBackgroundColor(bg);
                customBgPath = null;
                selectedValues.put((requestCode & ItemType.BG.value), new StyleValue(bg));
                colorValues.put(bgColorKey, bg);
                if (selectedBgView != null) {
                    selectedBgView.setSelected(false);
                }
                // -1 matches no cell, so no preset stays highlighted after a custom color.
                selectedBgPosition = -1;
            } else if (resultCode == 0) {
                demoPanel.setColor(font);
                colorValues.put(fontColorKey, font);
                selectedValues.put((requestCode & ItemType.FONT.value), new StyleValue(font));
                demoPanel.invalidate();
                if (selectedFontView != null) {
                    selectedFontView.setSelected(false);
                }
                selectedFontPosition = -1;
            }
        } else if (requestCode == ItemType.PICK_PIC.value) {
            String customPath = data.getStringExtra("path");
            if (customPath == null) {
                return;
            }
            if (selectedBgView != null) {
                selectedBgView.setSelected(false);
            }
            selectedBgPosition = -1;
            // An image background records -1 as the page background color and black as the text
            // color.
            colorValues.put(bgColorKey, -1);
            colorValues.put(fontColorKey, 0xff000000);
            SharedPreferences config_dialog_bottom_space = mContext.getSharedPreferences("back_page_color", Context.MODE_PRIVATE);
            if (currentScheme != null) {
                config_dialog_bottom_space.edit().putInt(currentScheme.getBackgroundPath(), defaultBgColor).commit();//记住不同位置颜色
            }

            Bitmap bitmap = null;
            try {
                // The image is decoded scaled to the preview size; a failed decode returns without
                // changing the preview, though the colors and the preference above are already
                // written.
                bitmap = BitmapUtils.decodeFileScaled(customPath, bgHeight, bgWidth);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                return;
            }
            File imageFile = new File(customPath);
            String bgPath = StorageUtils.getWritablePath(customImageDir);

            // The file name joins the source length and modification time, so a 2048-byte image
            // modified at 99 is saved as "<dir>2048.jpg99", and the same picture picked again maps
            // to the same file.
            customBgPath = bgPath + imageFile.length() + ".jpg" + imageFile.lastModified();

            BitmapUtils.saveJpeg(bitmap, 100, customBgPath, true);

            demoPanel.setBitmap(bitmap);
            demoPanel.invalidate();
            // PICK_PIC shares key 8 with BG, so this Uri replaces any background color choice and
            // onPause treats it as an image.
            selectedValues.put(ItemType.PICK_PIC.value, new StyleValue(Uri.parse(customBgPath)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_background_choose);
        // Both maps must exist before any listener or applyScheme runs.
        selectedValues = new LinkedHashMap<Integer, StyleValue>(ItemType.values().length, 1);
        colorValues = new SparseIntArray();

        demoPanel = (TextDemoPanel) findViewById(R.id.text_draw);
        tableLayout = (TableLayout) findViewById(R.id.tablelayout);
        radioGroup = (RadioGroup) findViewById(R.id.rg);
        pickPicView = findViewById(R.id.picker_pic);
        pickColorView = findViewById(R.id.picker_color);

        pickPicView.setOnClickListener(pickerClickListener);
        pickColorView.setOnClickListener(pickerClickListener);
        demoPanel.setOnClickListener(pickerClickListener);
        // The active scheme is the one named by AppUtils.getCustomColorLabel(); when it is null,
        // onPause skips the scheme name and background type.
        currentScheme = TextBackSchemeLoader.loadSchemeByName(AppUtils.getCustomColorLabel());
        SharedPreferences localProject = getSharedPreferences(this.prefName, 0);
        nightMode = settingContent.isNightMode();
        // Highlights are stored per mode, for example under "secondtrue" for the font position at
        // night; the defaults come from the constructor (0 and -1).
        selectedBgPosition = localProject.getInt(bgPrefKey + nightMode, selectedBgPosition);
        selectedFontPosition = localProject.getInt(fontPrefKey + nightMode, selectedFontPosition);

        if (savedInstanceState == null) {
            int width = getIntent().getIntExtra("width", 0);
            int height = getIntent().getIntExtra("height", 0);
            // The larger intent dimension becomes the height and the smaller the width, so 1080 by
            // 1920 in either order gives width 1080 and height 1920, and then 5 columns because
            // 1080 is at least 720.
            bgHeight = Math.max(width, height);
            bgWidth = Math.min(width, height);
        } else {
            mode = savedInstanceState.getInt("background_mode");
            bgHeight = savedInstanceState.getInt("background_height");
            bgWidth = savedInstanceState.getInt("background_width");
        }
        columns = (bgWidth >= 720) ? 5 : 4;
        // Order matters: loadData fills visibleSchemes before buildItems makes the scheme cells,
        // and both run before initView draws the grid.
        loadData();
        buildItems();
        if (currentScheme != null) {
            selectedScheme = currentScheme;
        } else {
            schemeIndex = 0;
            try {
                // With no active scheme the first visible one is previewed; an empty list leaves
                // selectedScheme null, which applyScheme ignores.
                selectedScheme = visibleSchemes[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initView();
        applyScheme(selectedScheme);
        // Only previewed: onPause saves what the user picks, not this.
        selectedValues.clear();
    }

    @Override
    protected void onPause() {
        // Nothing is written while a picker is open or when the user made no choice.
        if ((selectedValues.size() > 0) && !awaitingPick) {
            StyleValue bg = selectedValues.get(ItemType.BG.value);
            StyleValue font = selectedValues.get(ItemType.FONT.value);
            StyleValue pic = selectedValues.get(ItemType.PICK_PIC.value);

            // bg and pic read the same key, so this branch handles a color entry and the next one
            // an image entry.
            if ((bg != null) && ((pic == null) || (pic.uri == null))) {
                settingContent.setBackgroundColor(bg.color);
                settingContent.setPageBackgroundColor(colorValues.get(bgColorKey));
            } else if ((pic != null) && (pic.uri != null)) {
                // The image path is taken from the Uri stored under the shared BG key.
                settingContent.setBackgroundImagePath((bg == null || bg.uri == null) ? "" : bg.uri.getPath());
                settingContent.setPageBackgroundColor(colorValues.get(bgColorKey));
                settingContent.setPageTextColor(colorValues.get(fontColorKey));
            }

            if (font != null) {
                settingContent.setTextColor(font.color, -1);
                settingContent.setFontColor(font.color);
                // An image whose copied path contains StorageUtils.sdcardRoot gets black page
                // text; other backgrounds use the stored text color.
                if (this.customBgPath != null && this.customBgPath.contains(StorageUtils.sdcardRoot)) {
                    settingContent.setPageTextColor(0xff000000);
                } else {
                    settingContent.setPageTextColor(colorValues.get(fontColorKey));
                }
            }

            if (currentScheme != null) {
                String bgPath = currentScheme.getBackgroundPath();

                if ((bg != null) && (bg.uri == null)) {
                    // Type 2 marks a color background and type 1 an image.
                    settingContent.setBackgroundType(2);
                } else if ((pic != null) && (pic.uri != null)) {
                    settingContent.setBackgroundType(1);
                }
                // The active scheme's background path becomes the scheme name, then
                // FileUtils.deleteSchemeFiles is called on it; a failure is logged and the
                // remaining settings still apply.
                settingContent.setSchemeName(bgPath);
                try {
                    FileUtils.deleteSchemeFiles(bgPath);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
            // Both calls run for every commit, whatever was chosen.
            settingContent.setStyleChanged(true);
            settingContent.setDisplayStyle(2);
        }
        super.onPause();
        // Highlight positions are saved on every pause, including while a picker is open.
        SharedPreferences localProject = getSharedPreferences(this.prefName, 0);
        SharedPreferences.Editor editor = localProject.edit();

        editor.putInt(this.bgPrefKey + nightMode, this.selectedBgPosition);
        editor.putInt(this.fontPrefKey + nightMode, this.selectedFontPosition);
        editor.commit();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the same three values that onCreate reads from the saved bundle.
        mode = savedInstanceState.getInt("background_mode");
        bgHeight = savedInstanceState.getInt("background_height");
        bgWidth = savedInstanceState.getInt("background_width");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also clears the flag when the screen returns without a result callback.
        awaitingPick = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the mode and the preview size across recreation; the grid and selections are
        // rebuilt from storage.
        outState.putInt("background_mode", mode);
        outState.putInt("background_height", bgHeight);
        outState.putInt("background_width", bgWidth);
        super.onSaveInstanceState(outState);
    }

    /**
     * Drops the cached cells so that a later click does not deselect a view from an old grid.
     */
    public void clearSelection() {
        selectedFontView = null;
        selectedBgView = null;
    }

    public enum ItemType {
        /**
         * value serves as both the selectedValues key and the request code; BG and PICK_PIC share
         * 8, and the 24 of PICK_COLOR contains the bits of both BG and FONT.
         */
        BG(8), FONT(16), PICK_COLOR(24), PICK_PIC(8), SCHEME(1), BG_FONT(31);

        int value;

        ItemType(int value) {
            this.value = value;
        }
    }

    /**
     * Holds either a Uri for an image or a color: uri stays null for a color, and color keeps
     * 0xffffff for a Uri.
     */
    public class StyleValue {
        Uri uri = null;
        int color = 0xffffff;

        StyleValue(Uri uri) {
            this.uri = uri;
        }

        StyleValue(int color) {
            this.color = color;
        }
    }

    /**
     * One grid cell: a value, a 1-based order, a type, and the colors, label, drawable and target
     * class that each kind defines.
     */
    public interface Item {
        public Drawable getDrawable();

        public int getValue();

        public int getTextColor();

        public int getBackgroundColor();

        public int getOrder();

        public String getLabel();

        public ItemType getType();

        public void setView(View view);

        public View getView();

        public Class<?> getTargetClass();
    }

    /**
     * One int serves as the value, text color and background color unless a subclass overrides
     * them; a null type marks a padding cell.
     */
    public abstract class BaseItem implements Item {
        int value;
        int order;
        View view;
        ItemType type;

        public BaseItem(int value, ItemType type, int order) {
            this.value = value;
            this.type = type;
            this.order = order;
        }

        @Override
        public Drawable getDrawable() {
            return null;
        }

        @Override
        public int getValue() {
            return value;
        }

        @Override
        public int getTextColor() {
            return value;
        }

        @Override
        public int getBackgroundColor() {
            return value;
        }

        @Override
        public int getOrder() {
            return order;
        }

        @Override
        public String getLabel() {
            return null;
        }

        @Override
        public ItemType getType() {
            return type;
        }

        @Override
        public void setView(View view) {
            this.view = view;
        }

        @Override
        public View getView() {
            return view;
        }
    }

    /**
     * Adds a label and an optional target class; for an item of none of the handled types, a
     * non-null target class makes a click set awaitingPick.
     */
    public abstract class NamedItem extends BaseItem {
        String name;
        Class<?> targetClass;

        public NamedItem(int value, String name, Class<?> targetClass, ItemType type, int order) {
            super(value, type, order);
            this.name = name;
            this.targetClass = targetClass;
        }


        @Override
        public Class<?> getTargetClass() {
            return targetClass;
        }

        @Override
        public String getLabel() {
            return this.name;
        }
    }

    /**
     * Items with no target class and, unless overridden, the null label of BaseItem.
     */
    public abstract class ValueItem extends BaseItem {
        public ValueItem(int value, ItemType type, int order) {
            super(value, type, order);
        }

        @Override
        public Class<?> getTargetClass() {
            return null;
        }
    }

    /**
     * value indexes visibleSchemes and visibleThumbs, so cells must be rebuilt whenever loadData
     * replaces those arrays.
     */
    public class SchemeItem extends NamedItem {
        public SchemeItem(int value, String name, Class<?> targetClass, ItemType type, int order) {
            super(value, name, targetClass, type, order);
        }

        @Override
        public Drawable getDrawable() {
            // Image schemes show the thumbnail from loadData, which can be null; color schemes get
            // a swatch of getAlphaValue.
            DisplaySettings scheme = visibleSchemes[value];

            if (scheme.getDisplayMode() == 1) {
                return visibleThumbs[value];
            } else {
                return new ColorDrawable(scheme.getAlphaValue());
            }
        }
    }

    /**
     * buildItems creates it with value 0 and a null type to pad the scheme grid.
     */
    public class EmptyItem extends ValueItem {
        public EmptyItem(int value, ItemType type, int order) {
            super(value, type, order);
        }

        @Override
        public int getBackgroundColor() {
            return value;
        }
    }

    /**
     * A plain text-color swatch; with a null type it pads the color grid.
     */
    public class ColorItem extends ValueItem {
        public ColorItem(int value, ItemType type, int order) {
            super(value, type, order);
        }
    }

    /**
     * (colorValue, name, textColorValue )
     */
    public class LabeledColorItem extends ValueItem {
        String label;
        int textColor;

        public LabeledColorItem(int value, String label, int textColor, ItemType type, int order) {
            super(value, type, order);
            this.label = label;
            this.textColor = textColor;
        }

        @Override
        public String getLabel() {
            return label;
        }


        @Override
        public int getTextColor() {
            return textColor;
        }

        @Override
        public int getBackgroundColor() {
            return value;
        }
    }

    /**
     * value is a drawable resource id; the cell image draws the name over it at offsetX and
     * offsetY through BitmapUtils.createDefaultTextDrawable.
     */
    public class StyledItem extends NamedItem {
        int offsetX;
        int offsetY;

        public StyledItem(int value, String name, int offsetX, int offsetY, Class<?> targetClass, ItemType type, int order) {
            super(value, name, targetClass, type, order);
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        @Override
        public Drawable getDrawable() {
            Drawable drawable = getResources().getDrawable(getValue());
            return BitmapUtils.createDefaultTextDrawable(name, offsetX, offsetY, drawable);
        }
    }

    /**
     * Always reports night mode to the nav bar, whatever the nightMode field holds.
     */
    @Override
    public boolean isNightMode() {
        return true;
    }

    /**
     * Declines fling-to-exit for this screen.
     */
    @Override
    public boolean isNeedExcuteFlingExit() {
        return false;
    }
}
