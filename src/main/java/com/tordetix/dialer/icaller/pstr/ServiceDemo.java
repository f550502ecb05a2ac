package com.tordetix.dialer.icaller.pstr;

import android.service.notification.NotificationListenerService;

/**
 * The notification-listener component that MediaSessionManager.getActiveSessions needs to hand
 * the accept button the telecom media session.
 */
public class ServiceDemo extends NotificationListenerService {
}
