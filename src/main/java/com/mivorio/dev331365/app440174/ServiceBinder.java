/*
 * Binder that only holds a Service, so whoever receives it can get that instance back through
 * getService.
 */
package com.mivorio.dev331365.app440174;

import android.app.Service;
import android.os.Binder;

public class ServiceBinder extends Binder {

	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
