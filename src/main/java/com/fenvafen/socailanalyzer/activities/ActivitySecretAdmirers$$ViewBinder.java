/*
 * Links the listView and toolbar fields of an ActivitySecretAdmirers to the views with the same
 * ids in source, and returns an unbinder that clears both fields.
 */
package com.fenvafen.socailanalyzer.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.admires.R;

public class ActivitySecretAdmirers$$ViewBinder<T extends com.fenvafen.socailanalyzer.activities.ActivitySecretAdmirers> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // Each lookup is required and typed: a missing id or a view of another class stops binding
    // with an error that names the field.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.fenvafen.socailanalyzer.activities.ActivitySecretAdmirers> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind is final, so subclasses can change only the per-field clearing below, while this
      // null check still rejects a second call.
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
