/*
 * Declares the Dagger module that permits injecting the manager, handler and intent service; it
 * has no provider methods of its own.
 */
package com.obvolix.lib.pushnotification;

import dagger.Module;

@Module(
        library = true,
        complete = false,
        injects = {
                PushNotificationManager.class,
                PushNotificationHandler.class,
                GCMIntentService.class
        })
public class PushNotificationModule {

}
