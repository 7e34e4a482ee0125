/*
 * Binds the listView and toolbar fields of an ActivityNotFollowingBack to the views with matching
 * ids in source; the returned unbinder sets them back to null.
 */
package com.fenvafen.socailanalyzer.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.admires.R;

public class ActivityNotFollowingBack$$ViewBinder<T extends com.fenvafen.socailanalyzer.activities.ActivityNotFollowingBack> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // createUnbinder is overridable, so the unbinder returned at the end may be a subclass of
    // InnerUnbinder.
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // This is a required lookup: if source has no view with this id, binding fails with an error
    // naming the listView field.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.fenvafen.socailanalyzer.activities.ActivityNotFollowingBack> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Throws on a repeat call, because the first call set target to null.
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
