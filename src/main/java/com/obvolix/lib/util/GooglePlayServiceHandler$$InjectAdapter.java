/*
 * Supplies GooglePlayServiceHandler instances to Dagger through its no-argument constructor as a
 * singleton binding. With no injected fields, there are no bindings to attach or inject.
 */
package com.obvolix.lib.util;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class GooglePlayServiceHandler$$InjectAdapter extends Binding<GooglePlayServiceHandler> implements Provider<GooglePlayServiceHandler> {
  public GooglePlayServiceHandler$$InjectAdapter() {
    super("com.obvolix.lib.util.GooglePlayServiceHandler", "members/com.obvolix.lib.util.GooglePlayServiceHandler", true, GooglePlayServiceHandler.class);
  }

  @Override
  public GooglePlayServiceHandler get() {
    GooglePlayServiceHandler result = new GooglePlayServiceHandler();
    return result;
  }
}
