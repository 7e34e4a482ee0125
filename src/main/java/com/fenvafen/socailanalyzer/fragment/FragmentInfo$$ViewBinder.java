/*
 * Wires three click targets in a FragmentInfo layout, two rows and a log-out button, to the
 * target's handlers through debouncing listeners, passing the clicked view along. No fields are
 * assigned, so the unbinder keeps only the three views in order to remove their listeners. A
 * second unbind throws IllegalStateException.
 */
package com.fenvafen.socailanalyzer.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.admires.R;

public class FragmentInfo$$ViewBinder<T extends FragmentInfo> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the given description when the id is absent, so all three views
    // must exist in the layout.
    view = finder.findRequiredView(source, R.id.relRow1, "method 'relRow1Clicked'");
    unbinder.relRow1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.relRow1Clicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.relRow2, "method 'relRow2Clicked'");
    unbinder.relRow2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.relRow2Clicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnLogOut, "method 'logOutClicked'");
    unbinder.logOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.logOutClicked(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends FragmentInfo> implements Unbinder {
    private T target;

    View relRow1View;
    View relRow2View;
    View logOutView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Only listeners are cleared here, because bind assigned no fields on the target.
     */
    protected void unbind(T target) {
      relRow1View.setOnClickListener(null);
      relRow2View.setOnClickListener(null);
      logOutView.setOnClickListener(null);
    }
  }
}
