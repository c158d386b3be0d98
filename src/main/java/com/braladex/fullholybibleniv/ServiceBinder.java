package com.braladex.fullholybibleniv;

import android.app.Service;
import android.os.Binder;

/**
 * The local binder that AudioService and AudioCacheService return from onBind: it hands the bound
 * service itself to the connection.
 */
public class ServiceBinder<S extends Service> extends Binder
{
	private final S service;

	public ServiceBinder(final S service)
	{
		this.service = service;
	}

	/**
	 * A caller can cast the IBinder to this class only within the service's own process.
	 */
	public S getService()
	{
		return service;
	}
}
