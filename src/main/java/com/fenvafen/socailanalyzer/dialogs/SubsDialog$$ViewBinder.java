/*
 * Binds the views of an inflated SubsDialog layout to the dialog's fields and click handlers, and
 * returns an unbinder that undoes this. bind looks up each required view by id and casts it into
 * the matching field. For each clickable view it wraps the dialog's handler in a
 * DebouncingOnClickListener and stores the view in the unbinder, so its listener can be removed
 * later. The unbinder works only once: it drops its target after the first unbind, and a second
 * call throws.
 */
package com.fenvafen.socailanalyzer.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.admires.R;

public class SubsDialog$$ViewBinder<T extends SubsDialog> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.bestOffer, "field 'bestOffer'");
    target.bestOffer = finder.castView(view, R.id.bestOffer, "field 'bestOffer'");
    // imgClose is both a field and a click target, so one lookup serves both, and the description
    // names both uses.
    view = finder.findRequiredView(source, R.id.imgClose, "field 'imgClose' and method 'imgCloseClick'");
    target.imgClose = finder.castView(view, R.id.imgClose, "field 'imgClose'");
    unbinder.imgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.imgCloseClick();
      }
    });
    view = finder.findRequiredView(source, R.id.imageBG, "field 'imageBG'");
    target.imageBG = finder.castView(view, R.id.imageBG, "field 'imageBG'");
    view = finder.findRequiredView(source, R.id.button1_2, "field 'button1_2'");
    target.button1_2 = finder.castView(view, R.id.button1_2, "field 'button1_2'");
    view = finder.findRequiredView(source, R.id.button2_2, "field 'button2_2'");
    target.button2_2 = finder.castView(view, R.id.button2_2, "field 'button2_2'");
    view = finder.findRequiredView(source, R.id.button2_3, "field 'button2_3'");
    target.button2_3 = finder.castView(view, R.id.button2_3, "field 'button2_3'");
    // The three subscription buttons have no field on the dialog, so the unbinder's reference is
    // the only one kept for removing their listeners.
    view = finder.findRequiredView(source, R.id.btnSubs1, "method 'relButton1Click'");
    unbinder.relButton1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.relButton1Click();
      }
    });
    view = finder.findRequiredView(source, R.id.btnSubs2, "method 'relButton2Click'");
    unbinder.relButton2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.relButton2Click();
      }
    });
    view = finder.findRequiredView(source, R.id.btnSubs3, "method 'relButton3Click'");
    unbinder.relButton3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.relButton3Click();
      }
    });
    return unbinder;
  }

  /**
   * This is an overridable hook, so a subclass binder can supply an unbinder that clears extra
   * bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SubsDialog> implements Unbinder {
    private T target;

    View imgCloseView;
    View relButton1View;
    View relButton2View;
    View relButton3View;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The target is nulled after the first unbind, so a second call fails here instead of
      // touching cleared views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * This clears every field assigned in bind and detaches all four click listeners. The btnSubs
     * views had no field, so only their listeners are removed.
     */
    protected void unbind(T target) {
      target.bestOffer = null;
      imgCloseView.setOnClickListener(null);
      target.imgClose = null;
      target.imageBG = null;
      target.button1_2 = null;
      target.button2_2 = null;
      target.button2_3 = null;
      relButton1View.setOnClickListener(null);
      relButton2View.setOnClickListener(null);
      relButton3View.setOnClickListener(null);
    }
  }
}
