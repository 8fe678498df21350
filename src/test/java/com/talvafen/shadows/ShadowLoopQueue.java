package com.talvafen.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Message;
import android.os.MessageQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Device behaviour for a nested Looper.loop(): on a device, an exception thrown by a message that
 * the loop dispatches leaves Looper.loop() and reaches its caller (KhkAjax.send and MessageBox.show
 * end their wait that way). Robolectric's looper instead catches it and, on the main thread, blocks
 * for good. Here ShadowLoopHandler catches it and this queue then ends the loop, so the caller goes
 * on as it would on a device.
 */
@Implements(value = MessageQueue.class, isInAndroidSdk = false)
public class ShadowLoopQueue extends ShadowPausedMessageQueue {

	@RealObject
	private MessageQueue queue;
	/** The message that Looper.loop() got last from next() and is dispatching. */
	Message dispatching;
	boolean endLoop;

	@Implementation
	protected Message next() {
		dispatching = null;
		if (endLoop) {
			endLoop = false;
			return null;
		}
		dispatching = reflector(QueueReflector.class, queue).next();
		return dispatching;
	}

	@ForType(MessageQueue.class)
	interface QueueReflector {
		@Direct
		Message next();
	}
}
