package com.teldelor.hatimiraq;

import android.app.Service;
import android.os.Binder;

/** Binder that hands a bound client the service that made it. */
class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    Service getService() {
        return service;
    }
}
