package com.talvafen.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * An exception from a message that Looper.loop() dispatches ends that loop, as on a device (see
 * ShadowLoopQueue); one from a message that the test's own idle() runs still reaches the test.
 */
@Implements(Handler.class)
public class ShadowLoopHandler {

	@RealObject
	private Handler handler;

	@Implementation
	protected void dispatchMessage(Message msg) {
		try {
			reflector(HandlerReflector.class, handler).dispatchMessage(msg);
		} catch (RuntimeException e) {
			Looper looper = Looper.myLooper();
			ShadowLoopQueue queue = looper == null ? null : (ShadowLoopQueue) Shadow.extract(looper.getQueue());
			if (queue == null || queue.dispatching != msg) throw e;
			queue.endLoop = true;
		}
	}

	@ForType(Handler.class)
	interface HandlerReflector {
		@Direct
		void dispatchMessage(Message msg);
	}
}
