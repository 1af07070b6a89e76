/*
 * Collects the result of one libGDX HTTP request for the game to poll: the listener callbacks set
 * the flags and the body, and callers read them through isDone, isFailed and getResponse. reset
 * clears all of it so the handler can be used again.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.net.HttpStatus;

public final class HttpRequestHandler implements HttpResponseListener
{
	private String response;
	private boolean failed;
	public boolean done;
	public boolean cancelled;

	public HttpRequestHandler()
	{
		this.response = "";
		this.failed = false;
		this.done = false;
		this.cancelled = false;
	}
	
	public final void handleHttpResponse(HttpResponse httpResponse)
	{
		HttpStatus status = httpResponse.getStatus();
		// Only a 2xx status stores the body; any other code marks failure, and both paths set
		// done.
		if (status.getStatusCode() >= 200 && status.getStatusCode() < 300)
		{
			response = httpResponse.getResultAsString();
			failed = false;
			done = true;
		} else
		{
			failed = true;
			done = true;
		}
	}

	public final void failed(Throwable t)
	{
		// After an exception getResponse returns null rather than the empty string.
		response = null;
		failed = true;
	}

	public final void cancelled()
	{
		failed = true;
	}

	public final boolean isFailed()
	{
		return failed;
	}
	
	public final void cancel()
	{
		failed = true;
		cancelled = false;
	}

	public final void reset()
	{
		done = false;
		failed = false;
		cancelled = false;
		response = "";
	}
	
	public final void restart()
	{
		reset();
		cancelled = true;
	}

	public final boolean isDone()
	{
		return done;
	}

	public final String getResponse()
	{
		return response;
	}
}
