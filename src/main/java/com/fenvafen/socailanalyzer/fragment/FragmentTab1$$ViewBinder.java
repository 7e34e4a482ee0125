/*
 * Connects a FragmentTab1 to its inflated layout. bind looks up each required view by id in
 * source, casts it to the field's declared type and stores it on the target. It also attaches
 * debouncing click listeners that forward to the target's handler methods, and loads seven string
 * resources into the target's string fields. It returns an InnerUnbinder that keeps the eight
 * clickable views; one call to unbind nulls the view fields and detaches the listeners, and a
 * second call throws. bind must finish before any code reads these fields.
 */
package com.fenvafen.socailanalyzer.fragment;

import android.content.res.Resources;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.daimajia.slider.library.SliderLayout;
import com.fenvafen.admires.R;
import com.fenvafen.instaapi.CircularProgressBar;
import com.joooonho.SelectableRoundedImageView;

/**
 * Generic over T so a subclass of FragmentTab1 can reuse the same bindings; each field it writes
 * has to stay non-private in FragmentTab1 for these direct assignments to compile.
 */
public class FragmentTab1$$ViewBinder<T extends FragmentTab1> implements ViewBinder<T> {
  /**
   * Runs every lookup in one fixed pass against source, the inflated root view. The first id
   * missing from the layout aborts the pass, which leaves the target holding only the fields
   * assigned before that point.
   */
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created before any lookup so each clickable view can be recorded on it as soon as it is
    // found.
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field in that
    // error; castView on the next line reports a type mismatch with the same text.
    view = finder.findRequiredView(source, R.id.slider, "field 'mDemoSlider'");
    // castView converts the found view to the field's declared type, SliderLayout here, so a
    // layout whose view type disagrees with the field fails at bind time rather than on first use.
    target.mDemoSlider = finder.castView(view, R.id.slider, "field 'mDemoSlider'");
    view = finder.findRequiredView(source, R.id.htab_tabs, "field 'htab_tabs'");
    // Assigned without a cast because the field is declared as plain View; avloading, mainView and
    // relativeLayoutUnfollowers are bound the same way.
    target.htab_tabs = view;
    view = finder.findRequiredView(source, R.id.appbar, "field 'appbar'");
    target.appbar = finder.castView(view, R.id.appbar, "field 'appbar'");
    view = finder.findRequiredView(source, R.id.imgProfilePic, "field 'imgProfilePic'");
    target.imgProfilePic = finder.castView(view, R.id.imgProfilePic, "field 'imgProfilePic'");
    view = finder.findRequiredView(source, R.id.avloading, "field 'avloading'");
    target.avloading = view;
    view = finder.findRequiredView(source, R.id.backdrop, "field 'backdrop'");
    target.backdrop = finder.castView(view, R.id.backdrop, "field 'backdrop'");
    view = finder.findRequiredView(source, R.id.textView4, "field 'textView4'");
    target.textView4 = finder.castView(view, R.id.textView4, "field 'textView4'");
    view = finder.findRequiredView(source, R.id.mainView, "field 'mainView'");
    target.mainView = view;
    view = finder.findRequiredView(source, R.id.refreshProgress, "field 'refreshProgress'");
    target.refreshProgress = finder.castView(view, R.id.refreshProgress, "field 'refreshProgress'");
    // This id backs both a field and a click handler, so the error text names both.
    view = finder.findRequiredView(source, R.id.imgRefresh, "field 'imgRefresh' and method 'onRefreshClicked'");
    target.imgRefresh = finder.castView(view, R.id.imgRefresh, "field 'imgRefresh'");
    // Kept on the unbinder as well as the target so unbind can detach the listener even after the
    // target's field is nulled.
    unbinder.imgRefreshView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous click is re-enabled
    // on the next main-thread pass, so a fast double tap calls onRefreshClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefreshClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'");
    target.collapsingToolbarLayout = finder.castView(view, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.circularProgress, "field 'circularProgress'");
    target.circularProgress = finder.castView(view, R.id.circularProgress, "field 'circularProgress'");
    view = finder.findRequiredView(source, R.id.circularProgress2, "field 'circularProgress2'");
    target.circularProgress2 = finder.castView(view, R.id.circularProgress2, "field 'circularProgress2'");
    view = finder.findRequiredView(source, R.id.txtUsername, "field 'txtUsername'");
    target.txtUsername = finder.castView(view, R.id.txtUsername, "field 'txtUsername'");
    view = finder.findRequiredView(source, R.id.txtFollowers, "field 'txtFollowers'");
    target.txtFollowers = finder.castView(view, R.id.txtFollowers, "field 'txtFollowers'");
    view = finder.findRequiredView(source, R.id.txtFollowing, "field 'txtFollowing'");
    target.txtFollowing = finder.castView(view, R.id.txtFollowing, "field 'txtFollowing'");
    view = finder.findRequiredView(source, R.id.txtComments, "field 'txtComments'");
    target.txtComments = finder.castView(view, R.id.txtComments, "field 'txtComments'");
    view = finder.findRequiredView(source, R.id.txtLikes, "field 'txtLikes'");
    target.txtLikes = finder.castView(view, R.id.txtLikes, "field 'txtLikes'");
    view = finder.findRequiredView(source, R.id.relRow1, "field 'relRow1'");
    target.relRow1 = finder.castView(view, R.id.relRow1, "field 'relRow1'");
    view = finder.findRequiredView(source, R.id.titleRow1, "field 'titleRow1'");
    target.titleRow1 = finder.castView(view, R.id.titleRow1, "field 'titleRow1'");
    view = finder.findRequiredView(source, R.id.titleRow2, "field 'titleRow2'");
    target.titleRow2 = finder.castView(view, R.id.titleRow2, "field 'titleRow2'");
    view = finder.findRequiredView(source, R.id.titleRow3, "field 'titleRow3'");
    target.titleRow3 = finder.castView(view, R.id.titleRow3, "field 'titleRow3'");
    view = finder.findRequiredView(source, R.id.titleRow4, "field 'titleRow4'");
    target.titleRow4 = finder.castView(view, R.id.titleRow4, "field 'titleRow4'");
    view = finder.findRequiredView(source, R.id.titleRow5, "field 'titleRow5'");
    target.titleRow5 = finder.castView(view, R.id.titleRow5, "field 'titleRow5'");
    view = finder.findRequiredView(source, R.id.titleRow6, "field 'titleRow6'");
    target.titleRow6 = finder.castView(view, R.id.titleRow6, "field 'titleRow6'");
    view = finder.findRequiredView(source, R.id.imgRow1_6, "field 'imgRow1_6'");
    target.imgRow1_6 = finder.castView(view, R.id.imgRow1_6, "field 'imgRow1_6'");
    view = finder.findRequiredView(source, R.id.imgRow2_6, "field 'imgRow2_6'");
    target.imgRow2_6 = finder.castView(view, R.id.imgRow2_6, "field 'imgRow2_6'");
    view = finder.findRequiredView(source, R.id.imgRow3_6, "field 'imgRow3_6'");
    target.imgRow3_6 = finder.castView(view, R.id.imgRow3_6, "field 'imgRow3_6'");
    view = finder.findRequiredView(source, R.id.imgRow4_6, "field 'imgRow4_6'");
    target.imgRow4_6 = finder.castView(view, R.id.imgRow4_6, "field 'imgRow4_6'");
    view = finder.findRequiredView(source, R.id.imgRow5_6, "field 'imgRow5_6'");
    target.imgRow5_6 = finder.castView(view, R.id.imgRow5_6, "field 'imgRow5_6'");
    view = finder.findRequiredView(source, R.id.imgRow6_6, "field 'imgRow6_6'");
    target.imgRow6_6 = finder.castView(view, R.id.imgRow6_6, "field 'imgRow6_6'");
    view = finder.findRequiredView(source, R.id.relativeLayoutUnfollowers, "field 'relativeLayoutUnfollowers'");
    target.relativeLayoutUnfollowers = view;
    view = finder.findRequiredView(source, R.id.imgRow4_2, "field 'imgRow4_2'");
    target.imgRow4_2 = finder.castView(view, R.id.imgRow4_2, "field 'imgRow4_2'");
    view = finder.findRequiredView(source, R.id.imgRow4_3, "field 'imgRow4_3'");
    target.imgRow4_3 = finder.castView(view, R.id.imgRow4_3, "field 'imgRow4_3'");
    view = finder.findRequiredView(source, R.id.imgRow4_4, "field 'imgRow4_4'");
    target.imgRow4_4 = finder.castView(view, R.id.imgRow4_4, "field 'imgRow4_4'");
    view = finder.findRequiredView(source, R.id.imgRow4_5, "field 'imgRow4_5'");
    target.imgRow4_5 = finder.castView(view, R.id.imgRow4_5, "field 'imgRow4_5'");
    // The six show-all buttons and the back image have no field on the target; the unbinder's
    // fields are the only references kept to them. Each handler passes the clicked view on as p0.
    view = finder.findRequiredView(source, R.id.btnShowAllRow1, "method 'onClickbtnShowAllRow1'");
    unbinder.btnShowAllRow1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickbtnShowAllRow1(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnShowAllRow2, "method 'onClickbtnShowAllRow2'");
    unbinder.btnShowAllRow2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickbtnShowAllRow2(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnShowAllRow3, "method 'onClickbtnShowAllRow3'");
    unbinder.btnShowAllRow3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickbtnShowAllRow3(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnShowAllRow4, "method 'onClickbtnShowAllRow4'");
    unbinder.btnShowAllRow4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickbtnShowAllRow4(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnShowAllRow5, "method 'onClickbtnShowAllRow5'");
    unbinder.btnShowAllRow5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickbtnShowAllRow5(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnShowAllRow6, "method 'onClickbtnShowAllRow6'");
    unbinder.btnShowAllRow6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickbtnShowAllRow6(p0);
      }
    });
    // Routes to the target's onBackPressed(View), a plain method that takes the clicked view.
    view = finder.findRequiredView(source, R.id.imgBack, "method 'onBackPressed'");
    unbinder.imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed(p0);
      }
    });
    // Strings are resolved once, from the context of source, so they follow the configuration
    // current at bind time and stay unchanged if it changes later.
    Resources res = finder.getContext(source).getResources();
    target.strYouHave = res.getString(R.string.strYouHave);
    target.whoViewedMyProfile = res.getString(R.string.whoViewedMyProfileFormatted);
    target.whoViewedMyPhotos = res.getString(R.string.whoViewedMyPhotosFormatted);
    target.unfollowers = res.getString(R.string.unfollowersFormatted);
    target.notFollowingBack = res.getString(R.string.notFollowingBackFormatted);
    target.mutualFollowers = res.getString(R.string.mutualFollowersFormatted);
    target.ghostFollowers = res.getString(R.string.ghostFollowersFormatted);
    return unbinder;
  }

  /**
   * Hook that returns the unbinder bind fills in; a subclass can supply its own InnerUnbinder
   * subtype.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  /**
   * Holds the target until unbind; a null target marks the bindings as already cleared.
   */
  protected static class InnerUnbinder<T extends FragmentTab1> implements Unbinder {
    private T target;

    /**
     * Set during bind just before its listener is attached; unbind uses each of these views
     * without a null check, so bind must have completed.
     */
    View imgRefreshView;

    View btnShowAllRow1View;

    View btnShowAllRow2View;

    View btnShowAllRow3View;

    View btnShowAllRow4View;

    View btnShowAllRow5View;

    View btnShowAllRow6View;

    View imgBackView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws instead of clearing the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Nulled only after unbind(T) returns, so a failure inside it leaves the unbinder still
      // holding the target.
      target = null;
    }

    /**
     * Nulls every view field that bind assigned but leaves the seven string fields in place, then
     * detaches the eight click listeners. Each listener captures target, so removing them stops
     * the views from keeping the fragment reachable.
     */
    protected void unbind(T target) {
      target.mDemoSlider = null;
      target.htab_tabs = null;
      target.appbar = null;
      target.imgProfilePic = null;
      target.avloading = null;
      target.backdrop = null;
      target.textView4 = null;
      target.mainView = null;
      target.refreshProgress = null;
      target.imgRefresh = null;
      target.collapsingToolbarLayout = null;
      target.toolbar = null;
      target.circularProgress = null;
      target.circularProgress2 = null;
      target.txtUsername = null;
      target.txtFollowers = null;
      target.txtFollowing = null;
      target.txtComments = null;
      target.txtLikes = null;
      target.relRow1 = null;
      target.titleRow1 = null;
      target.titleRow2 = null;
      target.titleRow3 = null;
      target.titleRow4 = null;
      target.titleRow5 = null;
      target.titleRow6 = null;
      target.imgRow1_6 = null;
      target.imgRow2_6 = null;
      target.imgRow3_6 = null;
      target.imgRow4_6 = null;
      target.imgRow5_6 = null;
      target.imgRow6_6 = null;
      target.relativeLayoutUnfollowers = null;
      target.imgRow4_2 = null;
      target.imgRow4_3 = null;
      target.imgRow4_4 = null;
      target.imgRow4_5 = null;

      imgRefreshView.setOnClickListener(null);

      btnShowAllRow1View.setOnClickListener(null);

      btnShowAllRow2View.setOnClickListener(null);

      btnShowAllRow3View.setOnClickListener(null);

      btnShowAllRow4View.setOnClickListener(null);

      btnShowAllRow5View.setOnClickListener(null);

      btnShowAllRow6View.setOnClickListener(null);

      imgBackView.setOnClickListener(null);
    }
  }
}
