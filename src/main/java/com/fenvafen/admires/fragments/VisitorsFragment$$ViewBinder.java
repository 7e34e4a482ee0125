/*
 * Binds the fragment's layout to VisitorsFragment. bind looks up analyzerPopup and btnGoToAnalyzer
 * in the source, stores them on the target and routes button clicks to analyzerBtnClicked. The
 * returned unbinder later clears those fields and the listener, and it may run only once.
 */
package com.fenvafen.admires.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.admires.R;

public class VisitorsFragment$$ViewBinder<T extends VisitorsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.analyzerPopup, "field 'analyzerPopup'");
    target.analyzerPopup = view;
    view = finder.findRequiredView(source, R.id.btnGoToAnalyzer, "field 'btnGoToAnalyzer' and method 'analyzerBtnClicked'");
    target.btnGoToAnalyzer = finder.castView(view, R.id.btnGoToAnalyzer, "field 'btnGoToAnalyzer'");
    // The view is kept on the unbinder so unbind can detach the click listener from the view
    // itself.
    unbinder.btnGoToAnalyzerView = view;
    // DebouncingOnClickListener drops a click that comes in before the previous one has been
    // handled, so a quick double tap calls analyzerBtnClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.analyzerBtnClicked(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends VisitorsFragment> implements Unbinder {
    private T target;

    View btnGoToAnalyzerView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target also serves as the bound flag. It is null after the first unbind, so a second call
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.analyzerPopup = null;
      btnGoToAnalyzerView.setOnClickListener(null);
      target.btnGoToAnalyzer = null;
    }
  }
}
