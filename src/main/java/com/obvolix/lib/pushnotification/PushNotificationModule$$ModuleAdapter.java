/*
 * Describes PushNotificationModule to Dagger: the members keys of the three classes it can inject,
 * no static injections and no includes, with newModule creating the instance. Because it is marked
 * incomplete and a library, dependencies supplied by other modules and unused bindings are not
 * flagged during graph validation.
 */
package com.obvolix.lib.pushnotification;

import dagger.internal.ModuleAdapter;

/**
 * A manager to extract @{@link dagger.Module} annotated modules.
 */
public final class PushNotificationModule$$ModuleAdapter extends ModuleAdapter<PushNotificationModule> {
  private static final String[] INJECTS = { "members/com.obvolix.lib.pushnotification.PushNotificationManager", "members/com.obvolix.lib.pushnotification.PushNotificationHandler", "members/com.obvolix.lib.pushnotification.GCMIntentService", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public PushNotificationModule$$ModuleAdapter() {
    super(PushNotificationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false /*complete*/, true /*library*/);
  }

  @Override
  public PushNotificationModule newModule() {
    return new PushNotificationModule();
  }
}
