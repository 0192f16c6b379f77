package com.mivorio.dev117207.app163584;

import android.app.Service;
import android.os.Binder;

/** The local binder of the app's services: the connection gets the service itself. */
final class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    Service getService() {
        return service;
    }
}
