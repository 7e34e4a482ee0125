/*
 * Assigns the listView and toolbar fields of an ActivityMutualFollowers from the views with the
 * same ids in source, and returns an unbinder that can reset them once.
 */
package com.fenvafen.socailanalyzer.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.admires.R;

public class ActivityMutualFollowers$$ViewBinder<T extends com.fenvafen.socailanalyzer.activities.ActivityMutualFollowers> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    // The toolbar lookup follows the same rule as the list: a missing or wrongly typed view fails,
    // naming the field in the error.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.fenvafen.socailanalyzer.activities.ActivityMutualFollowers> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Guards against a second unbind: target is null only after a previous call has cleared the
      // fields.
      if  (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Resets both fields so the views stop being reachable through the activity.
     */
    protected void unbind(T target) {
      target.listView = null;
      target.toolbar = null;
    }
  }
}
