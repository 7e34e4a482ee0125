/*
 * Sets the listView and toolbar fields of an ActivityUnfollowers from the views with matching ids
 * in source, and returns an unbinder that nulls them again.
 */
package com.fenvafen.socailanalyzer.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.admires.R;

public class ActivityUnfollowers$$ViewBinder<T extends com.fenvafen.socailanalyzer.activities.ActivityUnfollowers> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // Throws through the finder if source holds no view with this id; the quoted field name
    // appears in that message.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.fenvafen.socailanalyzer.activities.ActivityUnfollowers> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The null check turns a second unbind into an IllegalStateException, since the first call
      // leaves target null.
      if  (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears both bound fields on the activity.
     */
    protected void unbind(T target) {
      target.listView = null;
      target.toolbar = null;
    }
  }
}
