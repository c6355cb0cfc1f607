/*
 * Drives the reader's settings overlay. It has a top bar and a bottom toolbar whose icons open one
 * of four sub-panels (page, theme, font, turn style), and it adjusts brightness, font size,
 * bookmarks, page mode and orientation. User actions are written into two lazily created view
 * models, a book-state model and a read-settings model. Many widgets are then synced back from
 * those models' LiveData observers registered in onInitEvent, while onInitData wires click
 * handlers and sets toolbar visibility by book type. The hosting activity, when it implements
 * ReaderController, supplies the book type, title, page count and drawer or panel actions. Views
 * are looked up through an id-keyed cache that is emptied when the view is destroyed.
 */
package com.miretix.app.reader.read;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.miretix.android.ui.widget.Topbar;
import com.miretix.app.base.BaseFragment;
import com.miretix.app.reader.read.model.Annotation;
import com.miretix.app.reader.read.model.BookType;
import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.model.TurnStyle;
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel;
import com.miretix.app.reader.read.viewmodel.ReadStateViewModel;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.app.reader.read.widget.FontSeekBar;
import com.miretix.reader.R;

import app.reader.source.ReaderLauncher;
import app.reader.source.ReaderRepository;
import app.util.StatusBarUtils;

import kotlin.Lazy;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ReadSettingFragment extends BaseFragment {
    /**
     * Kotlin property references for the two Lazy-backed view-model properties: index 0 is the
     * book-state model and index 1 the settings model, and each getter below reads its matching
     * slot.
     */
    static final KProperty[] delegatedProperties;
    /**
     * Set in onAttach only when the host context implements ReaderController, and null otherwise.
     * Every use below null-checks it, so with no host the host actions are skipped and getBookType
     * falls back to Ebook.
     */
    private ReaderController readerHost;
    /**
     * Id-to-View cache filled lazily by findCachedView and emptied in onDestroyView, so lookups
     * after the view is recreated hit the new layout instead of views from a destroyed one.
     */
    private HashMap viewCache;
    /**
     * Created on first access through the inherited lazyViewModel with this tag. It supplies the
     * current page, the bookmark list, text size, turn style and page mode used throughout this
     * fragment.
     */
    private final Lazy bookStateModel = this.lazyViewModel("TAG_BOOK_STATE_MODEL", ReadStateViewModel.class);
    /**
     * Created the same way. It supplies the reading theme used for tinting and the font id shown
     * in the font panel.
     */
    private final Lazy readSettingModel = this.lazyViewModel("TAG_READ_SETTING_MODEL", ReadSettingsViewModel.class);

    static {
        // Builds the two references in the same order as the Lazy fields, so slots 0 and 1 line up
        // with getBookStateModel and getReadSettingModel.
        KProperty[] properties = new KProperty[2];
        PropertyReference1Impl bookStateModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ReadSettingFragment.class), "_bookStateModel", "get_bookStateModel()Lcom/miretix/app/reader/read/model/BookStateModel;");
        Reflection.property1(bookStateModelProperty);
        properties[0] = bookStateModelProperty;
        PropertyReference1Impl readSettingModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ReadSettingFragment.class), "_readSettingModel", "get_readSettingModel()Lcom/miretix/app/reader/read/model/ReadSettingModel;");
        Reflection.property1(readSettingModelProperty);
        properties[1] = readSettingModelProperty;
        delegatedProperties = properties;
        // Instantiates the member-less Companion once during class initialisation.
        new Companion(null);
    }

    /**
     * Hands the settings layout resource to BaseFragment. No views are touched here; they are only
     * reached later through findCachedView, once getView is non-null.
     */
    public ReadSettingFragment() {
        super(R.layout.fragment_read_setting);
    }

    /**
     * Does nothing when not added or there is no navigation bar. In landscape, the navigation
     * bar height becomes right padding on the top and bottom layouts.
     * Otherwise it becomes bottom padding on the setting layout. Throws when there is no activity.
     */
    private final void adjustLayoutForNavigationBar() {
        // This method runs from a posted callback, which may fire after the fragment is detached,
        // and requireContext would throw then.
        if (!this.isAdded()) {
            return;
        }
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            if (StatusBarUtils.hasNavigationBar(activity)) {
                int navigationBarHeight = StatusBarUtils.getNavigationBarHeight(this.requireContext());
                if (this.getResources().getConfiguration().orientation == 2) {
                    FrameLayout topSettingLayout = (FrameLayout) this.findCachedView(R.id.topSettingLayout);
                    topSettingLayout.setPadding(0, 0, navigationBarHeight, 0);
                    LinearLayout bottomSettingsLayout = (LinearLayout) this.findCachedView(R.id.bottomSettingsLayout);
                    bottomSettingsLayout.setPadding(0, 0, navigationBarHeight, 0);
                } else {
                    LinearLayout settingLayout = (LinearLayout) this.findCachedView(R.id.settingLayout);
                    settingLayout.setPadding(0, 0, 0, navigationBarHeight);
                }
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * Reads the book type from the host. Either a missing host or a null type yields Ebook, so
     * callers always get a non-null type to branch on.
     */
    private final BookType getBookType() {
        ReaderController reader = this.readerHost;
        BookType bookType;
        if (reader != null) {
            bookType = reader.getBookType();
            if (bookType != null) {
                return bookType;
            }
        }
        bookType = BookType.Ebook;
        return bookType;
    }

    /**
     * The Lazy creates the view model on the first call and returns the same instance on later
     * calls. The property slot is read alongside it but the value comes only from the Lazy.
     */
    private final ReadStateViewModel getBookStateModel() {
        Lazy lazy = this.bookStateModel;
        KProperty property = delegatedProperties[0];

        return (ReadStateViewModel) lazy.getValue();
    }

    private final ReadSettingsViewModel getReadSettingModel() {
        Lazy lazy = this.readSettingModel;
        KProperty property = delegatedProperties[1];

        return (ReadSettingsViewModel) lazy.getValue();
    }

    /**
     * Wires the bottom toolbar. The brightness, font and page-mode initialisers run first, then
     * the panel and action icons get their handlers, and finally icon visibility is set from the
     * book type.
     */
    private final void initToolbarButtons() {
        this.initLightSeekBar();
        this.initFontControls();
        this.initPageModeButtons();
        // Each of the four panel icons passes its panel code to showSettingPanel through the
        // static forwarder.
        ImageView btnPage = (ImageView) this.findCachedView(R.id.btnPage);
        btnPage.setOnClickListener((OnClickListener) (new OnClickListener() {

           @Override public final void onClick(View it) {

              ReadSettingFragment.onSettingPanelClick(ReadSettingFragment.this, 1);
           }


        }));
        ImageView btnTheme = (ImageView) this.findCachedView(R.id.btnTheme);

        btnTheme.setOnClickListener((OnClickListener) (new OnClickListener() {

           @Override public final void onClick(View it) {

              ReadSettingFragment.onSettingPanelClick(ReadSettingFragment.this, 2);
           }


        }));
        ImageView btnFont = (ImageView)this.findCachedView(R.id.btnFont);

      btnFont.setOnClickListener((OnClickListener) (new OnClickListener() {

           @Override public final void onClick(View it) {

              ReadSettingFragment.onSettingPanelClick(ReadSettingFragment.this, 3);
           }


        }));
        ImageView btnTurnStyle = (ImageView)this.findCachedView(R.id.btnTurnStyle);

      btnTurnStyle.setOnClickListener((OnClickListener) (new OnClickListener() {

           @Override public void onClick(View it) {

              ReadSettingFragment.onSettingPanelClick(ReadSettingFragment.this, 4);
           }


        }));

        ImageView btnToc = (ImageView)this.findCachedView(R.id.btnToc);
      btnToc.setOnClickListener((OnClickListener) (new OnClickListener() {

           @Override public final void onClick(View it) {

              LinearLayout settingLayout = (LinearLayout)ReadSettingFragment.this.findCachedView(R.id.settingLayout);

            // Pops this settings destination first, so the overlay is gone before the host opens
            // its drawer. With no host, the click only closes the overlay.
            androidx.navigation.Navigation.findNavController(settingLayout).navigateUp();

              ReaderController controller = ReadSettingFragment.getReaderHost(ReadSettingFragment.this);

            if (controller != null) {

              controller.openDrawer();
           }
        }


        }));
        ImageView btnOrientation = (ImageView)this.findCachedView(R.id.btnOrientation);

      btnOrientation.setOnClickListener((OnClickListener) (new OnClickListener() {

           @Override public final void onClick(View it) {

            // No view is changed here; the orientation buttons change only through the pageMode
            // observer if the model emits a new value.
            bookStateModelOf(ReadSettingFragment.this).togglePageMode();
        }


        }));

        // Fixed-layout books show the turn-style icon and hide the orientation toggle, and other
        // books get the reverse, so exactly one of the two is visible.
        BookType type = ReadSettingFragment.this.getBookType();
        if (type.isFixedLayout()) {
            ImageView btnTurnStyle2 = (ImageView)this.findCachedView(R.id.btnTurnStyle);
            Intrinsics.checkExpressionValueIsNotNull(btnTurnStyle2, "btnTurnStyle");
            btnTurnStyle2.setVisibility(View.VISIBLE);

            ImageView btnOrientation2 = (ImageView)this.findCachedView(R.id.btnOrientation);
            Intrinsics.checkExpressionValueIsNotNull(btnOrientation2, "btnOrientation");
            btnOrientation2.setVisibility(View.GONE);
         } else {
            ImageView btnTurnStyle3 = (ImageView)this.findCachedView(R.id.btnTurnStyle);
            Intrinsics.checkExpressionValueIsNotNull(btnTurnStyle3, "btnTurnStyle");
            btnTurnStyle3.setVisibility(View.GONE);

            ImageView btnOrientation3 = (ImageView)this.findCachedView(R.id.btnOrientation);
            Intrinsics.checkExpressionValueIsNotNull(btnOrientation3, "btnOrientation");
            btnOrientation3.setVisibility(View.VISIBLE);
        }

        // 设置字体按钮
        if (type.isReflowable()) {

           // Decided by isReflowable independently of the fixed-layout check above, so the font
           // icon's visibility does not depend on which of the two icons was shown there.
           ImageView btnFont2 = (ImageView)this.findCachedView(R.id.btnFont);
            Intrinsics.checkExpressionValueIsNotNull(btnFont2, "btnFont");
            btnFont2.setVisibility(View.VISIBLE);
         } else {
            ImageView btnFont3 = (ImageView)this.findCachedView(R.id.btnFont);
            Intrinsics.checkExpressionValueIsNotNull(btnFont3, "btnFont");
            btnFont3.setVisibility(View.GONE);
        }

        // 设置页码文本视图
        if (type.isZoomable()) {

           // The standalone page-number label is shown only for zoomable types. setupPageControls
           // and the page bar listener keep its text the same as pageProgressText.
           TextView textPageNumView = (TextView)this.findCachedView(R.id.textPageNumView);
            Intrinsics.checkExpressionValueIsNotNull(textPageNumView, "textPageNumView");
            textPageNumView.setVisibility(View.VISIBLE);
         } else {
            TextView textPageNumView2 = (TextView)this.findCachedView(R.id.textPageNumView);
            Intrinsics.checkExpressionValueIsNotNull(textPageNumView2, "textPageNumView");
            textPageNumView2.setVisibility(View.GONE);
        }

    }

    /**
     * Seeds the brightness bar from the system setting and, on change, writes the activity
     * window's brightness; the system setting itself is not written here. It also reveals the four
     * theme buttons and wires each one to its own ThemeClickListener.
     */
    private final void initLightSeekBar() {
        try {

               SeekBar lightSeekBar = (SeekBar)this.findCachedView(R.id.lightSeekBar);
                Intrinsics.checkExpressionValueIsNotNull(lightSeekBar, "lightSeekBar");

                // 255 matches the range of the system screen_brightness value, so that value can
                // be used as progress directly and divided by 255 on the way out.
                lightSeekBar.setMax(255);

                Activity activity = this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();

                    throw null;
                } else {
                    themeButtons:
                   {

                      Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");

                       // A missing key throws here, which ends this method before the listener and
                       // the theme buttons below are set up; the exception leaves through the
                       // outer catch.
                       int currentBrightness = Settings.System.getInt(activity.getContentResolver(), "screen_brightness");
                       lightSeekBar = (SeekBar)this.findCachedView(R.id.lightSeekBar);
                       Intrinsics.checkExpressionValueIsNotNull(lightSeekBar, "lightSeekBar");
                       // Called before the listener is attached, so seeding the bar does not
                       // override the window's brightness when the panel is built.
                       lightSeekBar.setProgress(currentBrightness);

                       ((SeekBar)this.findCachedView(R.id.lightSeekBar)).setOnSeekBarChangeListener((OnSeekBarChangeListener)(new OnSeekBarChangeListener() {
                          @Override
                          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                             Activity activity = ReadSettingFragment.this.getActivity();
                             if (activity == null) {
                                Intrinsics.throwNpe();

                                throw null;
                             } else {

                                   Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");

                                   Window window = activity.getWindow();
                                   Intrinsics.checkExpressionValueIsNotNull(window, "activity!!.window");

                                   WindowManager.LayoutParams layoutParams = window.getAttributes();
                                   // Converts progress to the window's 0..1 scale; for example,
                                   // 128 / 255 gives about 0.502. fromUser is not checked, so
                                   // programmatic progress changes also reach the window.
                                   layoutParams.screenBrightness = (float)progress / 255.0F;
                                   Activity currentActivity = ReadSettingFragment.this.getActivity();
                                   if (currentActivity == null) {
                                      Intrinsics.throwNpe();

                                      throw null;
                                   } else {
                                      Intrinsics.checkExpressionValueIsNotNull(currentActivity, "activity!!");

                                      Window currentWindow = currentActivity.getWindow();
                                      Intrinsics.checkExpressionValueIsNotNull(currentWindow, "activity!!.window");

                                      // The attributes object has to be written back with
                                      // setAttributes; changing the returned object alone does not
                                      // update the window.
                                      currentWindow.setAttributes(layoutParams);
                                      return;
                                   }
                             }
                          }

                          @Override
                          public void onStartTrackingTouch(SeekBar seekBar) {
                          }

                          @Override
                          public void onStopTrackingTouch(SeekBar seekBar) {
                          }
                       }));
                       // The list order only sets the wiring order; each theme gets its own
                       // ThemeClickListener holding that theme and this fragment.
                       Iterator themes = CollectionsKt.listOf(new ReadTheme[] {ReadTheme.WhiteTheme, ReadTheme.YellowTheme, ReadTheme.GreenTheme, ReadTheme.DarkTheme}).iterator();

                      while(true) {
                         if (!themes.hasNext()) {
                            // Leaves the labelled block once all four themes are wired, skipping
                            // straight past the end of the else branch.
                            break themeButtons;
                         }

                         ReadTheme theme = (ReadTheme)themes.next();

                         View themeButton = this.getThemeButton(theme);
                         themeButton.setVisibility(View.VISIBLE);
                         themeButton.setOnClickListener((OnClickListener)(new ThemeClickListener(theme, this)));
                      }
                   }
                }
          } catch (Throwable e) {
              throw sneakyThrow(e);
      }

    }

    /**
     * Seeds the font bar from the model's text size before attaching the listener, so the seed
     * value is not sent through FontSizeListener.
     */
    private final void initFontControls() {
        int fontSize = this.getBookStateModel().getTextSize();

       ((FontSeekBar)this.findCachedView(R.id.fontSeekBar)).setFontSize(fontSize);
        ((FontSeekBar)this.findCachedView(R.id.fontSeekBar)).setFontSizeChangeListener((Function1)(new ReadSettingFragment.FontSizeListener()));
        ((ImageView)this.findCachedView(R.id.btnAddFont)).setOnClickListener((OnClickListener)(new OnClickListener() {

          @Override public final void onClick(View it) {

              ((FontSeekBar)ReadSettingFragment.this.findCachedView(R.id.fontSeekBar)).increase();
           }


        }));
       ((ImageView)this.findCachedView(R.id.btnNegFont)).setOnClickListener((OnClickListener)(new OnClickListener() {

          @Override public final void onClick(View it) {

              ((FontSeekBar)ReadSettingFragment.this.findCachedView(R.id.fontSeekBar)).decrease();
           }


        }));

       ((LinearLayout)this.findCachedView(R.id.btnFontFamily)).setOnClickListener((OnClickListener)(new OnClickListener() {

          @Override public final void onClick(View it) {


              // The font-family choice is handed to the host; with no host the click does nothing.
              ReaderController controller = ReadSettingFragment.getReaderHost(ReadSettingFragment.this);
              if (controller != null) {
                 controller.openPanel(3);
              }

           }


        }));
    }

    /**
     * Wires the bookmark and settings icons, hides the settings icon for fixed-layout books, and
     * syncs the bookmark highlight once up front.
     */
    private final void initSettingButtons() {

       ((ImageView)this.findCachedView(R.id.btnMark)).setOnClickListener((OnClickListener)(new OnClickListener() {

          @Override public final void onClick(View it) {

              ReadSettingFragment.onBookmarkClick(ReadSettingFragment.this);
           }


        }));

       ((ImageView)this.findCachedView(R.id.btnSetting)).setOnClickListener((OnClickListener)(new OnClickListener() {

          @Override public final void onClick(View it) {


            ReaderController controller = ReadSettingFragment.getReaderHost(ReadSettingFragment.this);

            if (controller != null) {
                 controller.openPanel(0);
              }

           }


        }));

        BookType bookType = ReadSettingFragment.this.getBookType();

        if (bookType.isFixedLayout()) {

           ImageView btnSetting = (ImageView) findCachedView(R.id.btnSetting);

            Intrinsics.checkExpressionValueIsNotNull(btnSetting, "btnSetting");

            btnSetting.setVisibility(View.GONE);
         } else {

           ImageView btnSetting = (ImageView)this.findCachedView(R.id.btnSetting);
            Intrinsics.checkExpressionValueIsNotNull(btnSetting, "btnSetting");
            btnSetting.setVisibility(View.VISIBLE);
        }

        // Sets the bookmark icon's state and tint now instead of waiting for an observer callback.
        refreshBookmarkState();
    }

    /**
     * The single and continuous buttons, and the portrait and landscape buttons, set their own
     * selection at once and also write the model. The style and pageMode observers apply the same
     * selection again whenever those values emit.
     */
    private final void initPageModeButtons() {
       ((TextView)this.findCachedView(R.id.btnSingle)).setOnClickListener((OnClickListener)(new OnClickListener() {

          @Override public final void onClick(View it) {

              onReadModeChanged(ReadSettingFragment.this, true);

               bookStateModelOf(ReadSettingFragment.this).setStyle(TurnStyle.PdfSingle);
           }


        }));

        ((TextView)this.findCachedView(R.id.btnContinuous)).setOnClickListener((OnClickListener)(new OnClickListener() {

          @Override public final void onClick(View it) {

              ReadSettingFragment.onReadModeChanged(ReadSettingFragment.this, false);

              bookStateModelOf(ReadSettingFragment.this).setStyle(TurnStyle.PdfContinue);
           }


        }));

        ((TextView)this.findCachedView(R.id.btnThumb)).setOnClickListener((OnClickListener)(new OnClickListener() {

          @Override public final void onClick(View it) {

              ReaderController controller = ReadSettingFragment.getReaderHost(ReadSettingFragment.this);
              if (controller != null) {
                 controller.openPanel(1);
              }

           }


        }));

      ((TextView)this.findCachedView(R.id.btnPortrait)).setOnClickListener((OnClickListener)(new OnClickListener() {

          @Override public final void onClick(View it) {

              ReadSettingFragment.onOrientationChanged(ReadSettingFragment.this, true);

               // Portrait writes page mode 1 and landscape writes 0, the same mapping the pageMode
               // observer reads back, where 1 means portrait.
               bookStateModelOf(ReadSettingFragment.this).setPageMode(1);

           }


        }));

       ((TextView)this.findCachedView(R.id.btnLandscape)).setOnClickListener((OnClickListener)(new OnClickListener() {

          @Override public final void onClick(View it) {

              ReadSettingFragment.onOrientationChanged(ReadSettingFragment.this, false);

              bookStateModelOf(ReadSettingFragment.this).setPageMode(0);
           }


        }));
    }

    /**
     * Uses btnMark's selected state as the flag for a marked page; refreshBookmarkState keeps that
     * state in step with the mark list. Without a current page nothing changes.
     */
    private final void toggleBookmark() {
        PageInfo pageInfo = this.getBookStateModel().getCurrentPage();


        if (pageInfo != null) {

           ImageView btnMark = (ImageView)this.findCachedView(R.id.btnMark);
            Intrinsics.checkExpressionValueIsNotNull(btnMark, "btnMark");
            if (btnMark.isSelected()) {
                this.getBookStateModel().removeMark(pageInfo);
            } else {

               ReaderController controller = this.readerHost;
               String title;

               if (controller != null) {
                  // A null title from the host, or no host at all, becomes an empty string, so
                  // addMark always receives a non-null title.
                  title = controller.getMarkTitle(pageInfo);
                  if (title == null) {
                     title = "";
                  }
               } else {
                  title = "";
               }

               this.getBookStateModel().addMark(pageInfo, title);
           }
        }
    }

    /**
     * Recomputes whether the current page has a bookmark and tints btnMark to match. It returns
     * without touching the icon when there is no current page or the mark list has no value yet.
     */
    private final void refreshBookmarkState() {
        PageInfo pageInfo = this.getBookStateModel().getCurrentPage();
        if (pageInfo != null) {


           // The list is read as the LiveData's current value rather than an observer argument, so
           // the same check serves both the page observer and the mark observer.
           List marks = (List)this.getBookStateModel().getMarkDataList().getValue();
            if (marks != null) {
                Intrinsics.checkExpressionValueIsNotNull(marks, "_bookStateModel.markDatas.value ?: return");

                ReadTheme readTheme = this.getReadSettingModel().getThemeValue();

                boolean is = true;
                if (!marks.isEmpty()) {


                   // Linear scan comparing each mark's PageInfo with equals, stopping at the first
                   // match. For marks [A, B] with the current page equal to B the icon is
                   // selected; for an empty list it is not.
                   Iterable markItems = (Iterable)marks;
                    if (markItems instanceof Collection && ((Collection)markItems).isEmpty()) {
                        is = false;
                     } else {
                        Iterator iterator = markItems.iterator();

                        while(true) {
                           if (!iterator.hasNext()) {
                              is = false;

                              break;
                           }

                           Annotation mark = (Annotation)iterator.next();
                            if (Intrinsics.areEqual(mark.getPageInfo(), pageInfo)) {
                                is = true;

                               break;
                           }
                        }
                     }
                } else {
                    is = false;
                }

                ImageView btnMark = (ImageView)this.findCachedView(R.id.btnMark);

                Intrinsics.checkExpressionValueIsNotNull(btnMark, "btnMark");

                btnMark.setSelected(is);


                btnMark = (ImageView)this.findCachedView(R.id.btnMark);
                Intrinsics.checkExpressionValueIsNotNull(btnMark, "btnMark");
                // The tint follows the selection just set: the theme's light colour when the page
                // is marked and its plain icon colour otherwise, the same rule applyTheme uses.
                if (btnMark.isSelected()) {

                  btnMark =  (ImageView)this.findCachedView(R.id.btnMark);
                    int lightColor = readTheme.getIconLightColor();

                  btnMark.setColorFilter(lightColor);
                } else {
                    ImageView markButton = (ImageView)this.findCachedView(R.id.btnMark);
                    int iconColor = readTheme.getIconColor();

                  markButton.setColorFilter(iconColor);
               }
            }
        }
    }

    /**
     * Maps each of the four themes to its button view. A constant without a case throws
     * NoWhenBranchMatchedException, so a new ReadTheme value needs a branch here and in both
     * switches of applyTheme.
     */
    private final View getThemeButton(ReadTheme theme) {
        View button;
        switch(theme) {
        case WhiteTheme:
            button = this.findCachedView(R.id.btnWhite);
            Intrinsics.checkExpressionValueIsNotNull(button, "btnWhite");
            break;
        case YellowTheme:
            button = this.findCachedView(R.id.btnYellow);
            Intrinsics.checkExpressionValueIsNotNull(button, "btnYellow");
            break;
        case GreenTheme:
            button = this.findCachedView(R.id.btnGreen);
            Intrinsics.checkExpressionValueIsNotNull(button, "btnGreen");
            break;
        case DarkTheme:
            button = this.findCachedView(R.id.btnDark);
            Intrinsics.checkExpressionValueIsNotNull(button, "btnDark");
            break;
        default:
            throw new NoWhenBranchMatchedException();
        }

        return button;
    }

    @Override
    protected void onInitData() {
        this.initSettingButtons();
        this.initToolbarButtons();

      // Swallows clicks on the panel itself.
      ((LinearLayout)this.findCachedView(R.id.settingLayout)).setOnClickListener((OnClickListener)(new OnClickListener() {

          @Override public final void onClick(View it) {
           }


        }));

        // The area outside the panels acts as a dismiss zone: tapping it navigates up from this
        // destination.
        this.findCachedView(R.id.settingMiddleView).setOnClickListener((OnClickListener)(new OnClickListener() {

          @Override public final void onClick(View it) {

              androidx.navigation.Navigation.findNavController((LinearLayout)ReadSettingFragment.this.findCachedView(R.id.settingLayout)).navigateUp();
           }


        }));
        ComponentActivity activity = this.requireActivity();

      Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");

        // Registered with this fragment as lifecycle owner, so the callback is only active while
        // the fragment is started, takes precedence over callbacks added earlier, and is removed
        // when the fragment is destroyed.
        activity.getOnBackPressedDispatcher().addCallback((LifecycleOwner)this, (OnBackPressedCallback)(new OnBackPressedCallback(true) {

          @Override public void handleOnBackPressed() {
              ReaderController controller = ReadSettingFragment.getReaderHost(ReadSettingFragment.this);

              Integer currentPage;
              if (controller != null) {
                 currentPage = controller.getOpenSource();
              } else {
                 currentPage = null;
              }

              // Open-source codes 1 and 2 launch the main screen first. Every path then finishes
              // the activity, so back from this overlay leaves the reader rather than only closing
              // the panel.
              if (currentPage != null && currentPage == 1 || currentPage != null && currentPage == 2) {

                 FragmentActivity activity = getActivity();

                 if (activity != null) {
                    ReaderLauncher launcher = ReaderLauncher.instance;
                    Intrinsics.checkExpressionValueIsNotNull(activity, "this");
                    launcher.openMain(activity);
                 }
              }

              Activity activity = getActivity();
              if (activity != null) {
                 activity.finish();
              }

           }
        }));


      // Deferred through post. Any throwable, including the one raised when there is no activity,
      // is passed to logWarning instead of propagating.
      this.post((Function0)(new Function0() {

          @Override
          public Object invoke() {
            this.adjustLayout();
            return Unit.INSTANCE;
           }

          private final void adjustLayout() {
              try {
                  ReadSettingFragment.updateNavigationBarPadding(ReadSettingFragment.this);
               } catch (Throwable e) {
                  ReadSettingFragment.this.logWarning("adjustLayoutForNavigationBar", e);
              }

           }


        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is gone, so a recreated view gets fresh lookups instead of
        // references into the old hierarchy.
        this.clearViewCache();
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Captured before super.onAttach. A context that does not implement ReaderController
        // leaves readerHost as it was, which is null on a first attach.
        if (context instanceof ReaderController) {
            this.readerHost = (ReaderController) context;
        }

        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts with every sub-panel collapsed and no panel icon highlighted. It also
        // logs a show event with code 0.
        this.showSettingPanel(0);
    }

    /**
     * Looks up a view by id and caches it. Returns null while getView is null, before the view
     * exists or after it is destroyed. A null result from findViewById is stored but still counts
     * as a miss, so the next call searches again.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View)viewCache.get(id);

        if (view == null) {
            View root = this.getView();

            if (root == null) {
               return null;
            } else {
               view = root.findViewById(id);
            viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    protected void onInitEvent() {
        //监听处理当前页的数据的变化
       this.getBookStateModel().getCurrentPageLiveData().observe((LifecycleOwner)this, (Observer)(new Observer<PageInfo>() {
          @Override
          public final void onChanged(PageInfo pageInfo) {
              // Moves the page bar to the new index, then checks whether the new page is
              // bookmarked. If setupPageControls has already attached its listener, this progress
              // change also refreshes both n/total labels.
              if (pageInfo != null) {
                 SeekBar pageSeekBar = (SeekBar) ReadSettingFragment.this.findCachedView(R.id.pageSeekBar);
                  Intrinsics.checkExpressionValueIsNotNull(pageSeekBar, "pageSeekBar");
               pageSeekBar.setProgress(pageInfo.getPageIndex());
                ReadSettingFragment.onMarkDataChanged(ReadSettingFragment.this);
              }

           }


        }));

        // 监听翻页风格数据变化
       this.getBookStateModel().getStyleLiveData().observe((LifecycleOwner)this, (Observer)(new Observer<TurnStyle>() {
          @Override
          public final void onChanged(TurnStyle it) {
              if (it != null) {
                 // Only PdfSingle counts as single-page; every other style selects the continuous
                 // button.
                 ReadSettingFragment.onReadModeChanged(ReadSettingFragment.this, it == TurnStyle.PdfSingle);
              }

           }


        }));
        // 监听书签数据列表变化
       this.getBookStateModel().getMarkDataList().observe((LifecycleOwner)this, (Observer)(new Observer<List<? extends Annotation>>() {
          @Override
          public final void onChanged(List<? extends Annotation> it) {
              if (it != null) {
                ReadSettingFragment.onMarkDataChanged(ReadSettingFragment.this);
              }

           }


        }));
        // 监听屏幕方向数据的变化
       this.getBookStateModel().getPageModeLiveData().observe((LifecycleOwner)this, (Observer)(new Observer<Integer>() {
          @Override

          public final void onChanged(Integer it) {
              if (it != null) {
                 int pageMode = it;
                // 1 means portrait, and any other value selects landscape.
                ReadSettingFragment.onOrientationChanged(ReadSettingFragment.this, pageMode == 1);
              }

           }


        }));

        // 监听阅读设置模块的数据变化
       this.getReadSettingModel().getThemeLiveData().observe((LifecycleOwner)this, (Observer)(new Observer<ReadTheme>() {
          @Override
          public final void onChanged(ReadTheme readTheme) {
              if (readTheme != null) {
                 ReadSettingFragment.onThemeSelected(ReadSettingFragment.this, readTheme);
              }

           }


        }));
       this.getReadSettingModel().getFontIdLiveData().observe((LifecycleOwner)this, (Observer)(new Observer<Integer>() {
          @Override

          public final void onChanged(Integer it) {
              if (it != null) {
                 int fontIndex = it;

                 // The font id is resolved through ReaderRepository into a (name, typeface) pair,
                 // and the label shows the font's name drawn in that same typeface.
                 Pair fontInfo = ReaderRepository.instance.loadFont(fontIndex);
                 String name = (String)fontInfo.getFirst();
                 Typeface typeface = (Typeface)fontInfo.getSecond();

               TextView textFontEdit = (TextView)ReadSettingFragment.this.findCachedView(R.id.textFontEdit);
                Intrinsics.checkExpressionValueIsNotNull(textFontEdit, "textFontEdit");

                textFontEdit.setText((CharSequence)name);
                 textFontEdit = (TextView)ReadSettingFragment.this.findCachedView(R.id.textFontEdit);
                Intrinsics.checkExpressionValueIsNotNull(textFontEdit, "textFontEdit");
                textFontEdit.setTypeface(typeface);
              }

           }


        }));

       // Host-driven observers are registered only if a ReaderController was captured in onAttach;
       // without one, the title and page controls are never set up.
       ReaderController host = this.readerHost;
        if (host != null) {
         host.getBookTitle().observe((LifecycleOwner)this, (Observer)(new Observer<String>() {
             @Override

             public final void onChanged(String it) {
                 if (it != null) {
                    ((Topbar)ReadSettingFragment.this.findCachedView(R.id.topbar)).setTitle(it);
                  }

              }


           }));
            host.getPageCount().observe((LifecycleOwner)this, (Observer)(new Observer<Integer>() {
             @Override

             public final void onChanged(Integer it) {
                 if (it != null) {
                    int pageCount = it;
                    // Each emission re-runs setupPageControls, which replaces the seek bar and
                    // arrow listeners with ones bound to the new count.
                    ReadSettingFragment.onPageCountChanged(ReadSettingFragment.this, pageCount);
                  }

              }


           }));
        }

    }

    /**
     * The static forwarders below give the anonymous listeners and ThemeClickListener, a separate
     * class, access to this fragment's private methods and fields through an explicit fragment
     * argument.
     */
    public static final void updateNavigationBarPadding(ReadSettingFragment fragment) {
        fragment.adjustLayoutForNavigationBar();

    }

    public static final void onSettingPanelClick(ReadSettingFragment fragment, int type) {
        fragment.showSettingPanel(type);

    }

    public static final void onThemeSelected(ReadSettingFragment fragment, ReadTheme theme) {
        fragment.applyTheme(theme);

    }

    public static final void onOrientationChanged(ReadSettingFragment fragment, boolean isPortrait) {
        fragment.updateOrientationButtons(isPortrait);

    }

    public static final ReaderController getReaderHost(ReadSettingFragment fragment) {
        return fragment.readerHost;
    }

    public static final void onPageCountChanged(ReadSettingFragment fragment, int pageCount) {
        fragment.setupPageControls(pageCount);

    }

    public static final void onReadModeChanged(ReadSettingFragment fragment, boolean isSinglePage) {
        fragment.updateReadModeButtons(isSinglePage);

    }

    /**
     * Restyles the whole overlay for a theme: theme-button selection, bottom bar background, top
     * bar colours, icon tints, label colours, and the text colour and background of the five mode
     * buttons.
     */
    private final void applyTheme(ReadTheme theme) {

       // Deselects all four theme buttons before selecting the chosen one, so at most one theme
       // button is marked after this runs.
       Iterator iterator = CollectionsKt.listOf((new View[]{this.findCachedView(R.id.btnWhite), this.findCachedView(R.id.btnGreen), this.findCachedView(R.id.btnYellow), this.findCachedView(R.id.btnDark)})).iterator();

        View view;
        while(iterator.hasNext()) {
            view = (View)iterator.next();
            Intrinsics.checkExpressionValueIsNotNull(view, "it");
            view.setSelected(false);
        }

      this.getThemeButton(theme).setSelected(true);
        LinearLayout bottomSettingsLayout = (LinearLayout)this.findCachedView(R.id.bottomSettingsLayout);

        int color = theme.getIconBackgroundColor();

        bottomSettingsLayout.setBackgroundColor(color);
        // The top bar takes its background, title and icon colours from the same theme.
        Topbar topbar = (Topbar)this.findCachedView(R.id.topbar);
        topbar.setColors(theme.getIconBackgroundColor(), theme.getIconFontColor(), theme.getIconColor());
        // These icons take the theme's plain icon colour. btnMark is left out and handled below,
        // because its tint depends on the bookmark state.
        iterator = CollectionsKt.listOf((new ImageView[]{(ImageView)this.findCachedView(R.id.btnToc), (ImageView)this.findCachedView(R.id.btnSetting), (ImageView)this.findCachedView(R.id.btnOrientation), (ImageView)this.findCachedView(R.id.btnTheme), (ImageView)this.findCachedView(R.id.btnFont), (ImageView)this.findCachedView(R.id.btnPage), (ImageView)this.findCachedView(R.id.btnTurnStyle), (ImageView)this.findCachedView(R.id.btnLeft), (ImageView)this.findCachedView(R.id.btnRight), (ImageView)this.findCachedView(R.id.btnBright), (ImageView)this.findCachedView(R.id.btnBrightFull), (ImageView)this.findCachedView(R.id.btnNegFont), (ImageView)this.findCachedView(R.id.btnAddFont), (ImageView)this.findCachedView(R.id.imgFontEdit)})).iterator();

        while(iterator.hasNext()) {
            view = (View)iterator.next();
            ((ImageView)view).setColorFilter(theme.getIconColor());
        }

       // Reads btnMark's current selected state instead of recomputing it, so a theme change keeps
       // the bookmark highlight and only swaps the colour.
       view = (View)this.findCachedView(R.id.btnMark);
        Intrinsics.checkExpressionValueIsNotNull(view, "btnMark");
        if (view.isSelected()) {

           ImageView btnMark = (ImageView)this.findCachedView(R.id.btnMark);
            color = theme.getIconLightColor();

         btnMark.setColorFilter(color);
         } else {
            ImageView btnMark = (ImageView)this.findCachedView(R.id.btnMark);
            color = theme.getIconColor();
            btnMark.setColorFilter(color);
        }

       Iterator textViews = CollectionsKt.listOf((new TextView[]{(TextView)this.findCachedView(R.id.pageProgressText), (TextView)this.findCachedView(R.id.textTurnStyle), (TextView)this.findCachedView(R.id.textOrient), (TextView)this.findCachedView(R.id.textFont), (TextView)this.findCachedView(R.id.textFontEdit)})).iterator();

        while(textViews.hasNext()) {

           TextView textView = (TextView)textViews.next();
            int fontColor = theme.getIconFontColor();

            textView.setTextColor(fontColor);
        }

       // The colour resource and the background drawable are picked by two parallel switches, 0 to
       // 3 in White, Yellow, Green, Dark order, and both have to stay in step.
       int colorRes;
        switch(theme) {
        case WhiteTheme:
            colorRes = R.color.color_font_theme0;
            break;
        case YellowTheme:
            colorRes = R.color.color_font_theme1;
            break;
        case GreenTheme:
            colorRes = R.color.color_font_theme2;
            break;
        case DarkTheme:
            colorRes = R.color.color_font_theme3;
            break;
        default:
            throw new NoWhenBranchMatchedException();
        }


        int backgroundRes;
        switch(theme) {
        case WhiteTheme:
            backgroundRes = R.drawable.bg_font_theme0;
            break;
        case YellowTheme:
            backgroundRes = R.drawable.bg_font_theme1;
            break;
        case GreenTheme:
            backgroundRes = R.drawable.bg_font_theme2;
            break;
        case DarkTheme:
            backgroundRes = R.drawable.bg_font_theme3;
            break;
        default:
            throw new NoWhenBranchMatchedException();
        }

        // These five text buttons get the theme's colour resource and background drawable instead
        // of the flat font colour used for the labels above.
        Iterator buttons = CollectionsKt.listOf((new TextView[]{(TextView)this.findCachedView(R.id.btnSingle), (TextView)this.findCachedView(R.id.btnContinuous), (TextView)this.findCachedView(R.id.btnThumb), (TextView)this.findCachedView(R.id.btnPortrait), (TextView)this.findCachedView(R.id.btnLandscape)})).iterator();

        while(buttons.hasNext()) {

           TextView button = (TextView)buttons.next();
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
               Intrinsics.throwNpe();
               throw null;
            }

           // A null ColorStateList leaves that button's text colour as it was, while its
           // background is still replaced below.
           ColorStateList textColors = ContextCompat.getColorStateList((Context)activity, colorRes);
            if (textColors != null) {
                button.setTextColor(textColors);
            }

           button.setBackgroundResource(backgroundRes);
        }

    }

    public static final ReadStateViewModel bookStateModelOf(ReadSettingFragment fragment) {
        return fragment.getBookStateModel();
    }

    public static final ReadSettingsViewModel readSettingModelOf(ReadSettingFragment fragment) {
        return fragment.getReadSettingModel();
    }

    public static final void onBookmarkClick(ReadSettingFragment fragment) {
        fragment.toggleBookmark();

    }

    public static final void onMarkDataChanged(ReadSettingFragment fragment) {
        fragment.refreshBookmarkState();
    }

    /**
     * Collapses all four sub-panels and reveals the one for the code. It then re-tints the four
     * panel icons and highlights the matching one with the theme's light colour. Each call is
     * logged with the code as a string.
     */
    private final void showSettingPanel(int type) {
        this.trackEvent("read_setting_bottom_show", new Pair[]{TuplesKt.to("type", String.valueOf(type))});

       LinearLayout colorLayout = (LinearLayout)this.findCachedView(R.id.colorLayout);
        Intrinsics.checkExpressionValueIsNotNull(colorLayout, "colorLayout");
        colorLayout.setVisibility(View.GONE);

       LinearLayout fontLayout = (LinearLayout)this.findCachedView(R.id.fontLayout);
        Intrinsics.checkExpressionValueIsNotNull(fontLayout, "fontLayout");
        fontLayout.setVisibility(View.GONE);

       LinearLayout pageLayout = (LinearLayout)this.findCachedView(R.id.pageLayout);
        Intrinsics.checkExpressionValueIsNotNull(pageLayout, "pageLayout");
        pageLayout.setVisibility(View.GONE);

       LinearLayout turnStyleLayout = (LinearLayout)this.findCachedView(R.id.turnStyleLayout);
        Intrinsics.checkExpressionValueIsNotNull(turnStyleLayout, "turnStyleLayout");
        turnStyleLayout.setVisibility(View.GONE);
        // Panel codes are 1 page, 2 theme, 3 font and 4 turn style, matching the toolbar buttons.
        // Any other code, such as the 0 sent from onResume, leaves all four panels hidden and no
        // icon highlighted.
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type == 4) {
                        turnStyleLayout = (LinearLayout)this.findCachedView(R.id.turnStyleLayout);
                        Intrinsics.checkExpressionValueIsNotNull(turnStyleLayout, "turnStyleLayout");
                        turnStyleLayout.setVisibility(View.VISIBLE);
                     }
                } else {
                    fontLayout = (LinearLayout)this.findCachedView(R.id.fontLayout);
                    Intrinsics.checkExpressionValueIsNotNull(fontLayout, "fontLayout");
                    fontLayout.setVisibility(View.VISIBLE);
                 }
            } else {
                colorLayout = (LinearLayout)this.findCachedView(R.id.colorLayout);
                Intrinsics.checkExpressionValueIsNotNull(colorLayout, "colorLayout");
                colorLayout.setVisibility(View.VISIBLE);
             }
        } else {
            pageLayout = (LinearLayout)this.findCachedView(R.id.pageLayout);
            Intrinsics.checkExpressionValueIsNotNull(pageLayout, "pageLayout");
            pageLayout.setVisibility(View.VISIBLE);
        }

       // The icons are reset to the plain colour first, so the previously opened panel's highlight
       // does not linger.
       ReadTheme readTheme = this.getReadSettingModel().getThemeValue();
        Iterator iterator = CollectionsKt.listOf((new ImageView[]{(ImageView)this.findCachedView(R.id.btnTheme), (ImageView)this.findCachedView(R.id.btnFont), (ImageView)this.findCachedView(R.id.btnPage), (ImageView)this.findCachedView(R.id.btnTurnStyle)})).iterator();

        while(iterator.hasNext()) {
           ImageView btn = (ImageView)iterator.next();

           btn.setColorFilter(readTheme.getIconColor());
        }

       ImageView selectedButton = null;
        switch(type) {
        case 1:
            selectedButton = (ImageView)this.findCachedView(R.id.btnPage);
            break;
        case 2:
            selectedButton = (ImageView)this.findCachedView(R.id.btnTheme);
            break;
        case 3:
            selectedButton = (ImageView)this.findCachedView(R.id.btnFont);
            break;
        case 4:
            selectedButton = (ImageView)this.findCachedView(R.id.btnTurnStyle);
            break;
        }

       if (selectedButton != null) {
            selectedButton.setColorFilter(readTheme.getIconLightColor());
        }

    }

    /**
     * Sizes the page bar to the count, places it at the current page, writes the n/total labels,
     * and attaches the seek bar and arrow listeners, which capture this pageCount.
     */
    private final void setupPageControls(int pageCount) {
        // A zero count returns before anything is wired, so until a positive count arrives the
        // seek bar and arrow buttons have no handlers from this method.
        if (pageCount == 0) {
            return;
        } else {

           PageInfo currentPage = this.getBookStateModel().getCurrentPage();
            // Without a current page the bar starts at index 0.
            int currentIndex = currentPage != null ? currentPage.getPageIndex() : 0;

            SeekBar pageSeekBar = (SeekBar)this.findCachedView(R.id.pageSeekBar);
            Intrinsics.checkExpressionValueIsNotNull(pageSeekBar, "pageSeekBar");
            // Indices are 0-based, so the maximum is count minus 1. For 10 pages at index 3 this
            // gives max 9, progress 3 and the label 4/10.
            pageSeekBar.setMax(pageCount - 1);

           pageSeekBar = (SeekBar)this.findCachedView(R.id.pageSeekBar);
            Intrinsics.checkExpressionValueIsNotNull(pageSeekBar, "pageSeekBar");
            pageSeekBar.setProgress(currentIndex);

           String pageProgressText = currentIndex + 1 + "/" + pageCount;

           TextView pageProgressTextView = (TextView)this.findCachedView(R.id.pageProgressText);
            Intrinsics.checkExpressionValueIsNotNull(pageProgressTextView, "pageProgressText");
            pageProgressTextView.setText((CharSequence)pageProgressText);

           pageProgressTextView = (TextView)this.findCachedView(R.id.textPageNumView);
            Intrinsics.checkExpressionValueIsNotNull(pageProgressTextView, "textPageNumView");
            pageProgressTextView.setText((CharSequence)pageProgressText);


           ((SeekBar)this.findCachedView(R.id.pageSeekBar)).setOnSeekBarChangeListener((OnSeekBarChangeListener)(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Intrinsics.checkParameterIsNotNull(seekBar, "seekBar");
                // The labels update live while dragging. The model is told only on release, in
                // onStopTrackingTouch, so the page changes once per drag rather than on every
                // tick.
                String text = progress + 1 + "/" + pageCount;

                TextView pageProgressText = (TextView) ReadSettingFragment.this.findCachedView(R.id.pageProgressText);
                Intrinsics.checkExpressionValueIsNotNull(pageProgressText, "pageProgressText");
                pageProgressText.setText((CharSequence) text);
                TextView textPageNumView = (TextView) ReadSettingFragment.this.findCachedView(R.id.textPageNumView);
                Intrinsics.checkExpressionValueIsNotNull(textPageNumView, "textPageNumView");
                textPageNumView.setText((CharSequence) text);

             }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Intrinsics.checkParameterIsNotNull(seekBar, "seekBar");
             }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Intrinsics.checkParameterIsNotNull(seekBar, "seekBar");
                // Commits the final bar position as the new page index.
                ReadSettingFragment.bookStateModelOf(ReadSettingFragment.this).setPage(seekBar.getProgress());
             }
          }));


          ((ImageView)this.findCachedView(R.id.btnLeft)).setOnClickListener((OnClickListener)(new OnClickListener() {

             @Override public final void onClick(View it) {

                 // Reads the current page from the model at click time and does nothing when there
                 // is none.
                 PageInfo currentPage = ReadSettingFragment.bookStateModelOf(ReadSettingFragment.this).getCurrentPage();
                 if (currentPage != null) {
                    int prevPage = currentPage.getPageIndex() - 1;
                    ReadSettingFragment.bookStateModelOf(ReadSettingFragment.this).setPage(prevPage);
                 }

              }


           }));

          ((ImageView)this.findCachedView(R.id.btnRight)).setOnClickListener((OnClickListener)(new OnClickListener() {

             @Override public final void onClick(View it) {

                 PageInfo currentPage = ReadSettingFragment.bookStateModelOf(ReadSettingFragment.this).getCurrentPage();
                 if (currentPage != null) {

                    int nextPage = currentPage.getPageIndex() + 1;
                    ReadSettingFragment.bookStateModelOf(ReadSettingFragment.this).setPage(nextPage);
                 }

              }


           }));
        }

    }

    private final void updateOrientationButtons(boolean isPortrait) {
        TextView btnPortrait = (TextView)this.findCachedView(R.id.btnPortrait);
        Intrinsics.checkExpressionValueIsNotNull(btnPortrait, "btnPortrait");
        btnPortrait.setSelected(isPortrait);

        TextView btnLandscape = (TextView)this.findCachedView(R.id.btnLandscape);
        Intrinsics.checkExpressionValueIsNotNull(btnLandscape, "btnLandscape");
        // Exactly one of the two orientation buttons ends up selected; updateReadModeButtons keeps
        // the same rule for the single and continuous buttons.
        btnLandscape.setSelected(isPortrait ^ true);
    }

    private final void updateReadModeButtons(boolean isSinglePage) {
        TextView btnSingle = (TextView)this.findCachedView(R.id.btnSingle);
        Intrinsics.checkExpressionValueIsNotNull(btnSingle, "btnSingle");
        btnSingle.setSelected(isSinglePage);

        TextView btnContinuous = (TextView)this.findCachedView(R.id.btnContinuous);
        Intrinsics.checkExpressionValueIsNotNull(btnContinuous, "btnContinuous");
        btnContinuous.setSelected(isSinglePage ^ true);
    }

    // Rethrows checked exceptions (such as from Settings.System.getInt) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Has no members; the one instance is created in the static initialiser.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Kotlin Function1 given to FontSeekBar as its size-change callback. It unboxes the Number
     * argument and forwards it to onFontSizeChanged.
     */
    private final class FontSizeListener extends Lambda implements Function1 {
          FontSizeListener() {
            super(1);
        }

        @Override
        public Object invoke(Object value) {

           this.onFontSizeChanged(((Number)value).intValue());

           return Unit.INSTANCE;
        }

        public final void onFontSizeChanged(int it) {
            // Logs the new size and stores it in the book-state model, the same model whose
            // getTextSize seeds the font bar in initFontControls.
            ReadSettingFragment.this.trackEvent("font_size_changed", new Pair[]{TuplesKt.to("size", String.valueOf(it))});

            ReadSettingFragment.bookStateModelOf(ReadSettingFragment.this).setTextSize(it);
        }
    }
}
