/*
 * Connects the listView and toolbar fields of an ActivityMostActive to the views with the same ids
 * inside source, and returns an unbinder that later sets those fields back to null.
 */
package com.fenvafen.socailanalyzer;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.admires.R;

public class ActivityMostActive$$ViewBinder<T extends com.fenvafen.socailanalyzer.ActivityMostActive> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // Both views are required: a missing id or a view of the wrong type fails here, and the quoted
    // field name goes into that error.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.fenvafen.socailanalyzer.ActivityMostActive> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws because target is nulled after the first call, which also ends the
      // unbinder's hold on the activity.
      if  (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.listView = null;
      target.toolbar = null;
    }
  }
}
