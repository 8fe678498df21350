/*
 * Exercises the client library without screens. A login for an unknown user goes through KhkClient
 * and the replacement server and comes back as a readable error. A TRequest survives conversion to
 * XML and back. The request cache's wait picks up a value set from another thread. Both DataCrypt
 * classes round-trip text with a certificate and reject a wrong password.
 */
package com.talvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.input.SAXBuilder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import khk.common.IOnRequestCache;
import khk.common.KhkClient;
import khk.common.TRequest;
import khk.common.TResponse;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	@Test
	public void requestIsFramedEncryptedAnsweredAndDecoded() {
		TRequest treq = new TRequest();
		treq.setCateg("jobCommon").setFunc("userLogin").getParams()
				.addByName("user", "没有这个用户")
				.addByName("pass", "密码");
		// The refusal arrives as code "1" with a readable message, so framing, encryption and
		// decoding all worked in both directions.
		TResponse resp = new TResponse().copyFrom(KhkClient.request(treq));
		assertEquals("1", resp.getCode());
		assertEquals("用户名或密码错误！", resp.getMsg());
	}

	@Test
	public void xmlKeepsMarkupAndEachParamList() throws Exception {
		TRequest treq = new TRequest();
		// The characters <, & and > must be escaped in the XML and restored when it is read back.
		treq.setCateg("jobCommon").setFunc("userLogin").getHeader().setPassportRandCode("<a&b>");
		treq.getParams().addByName("user", "<demo> & co", "名字").addByName("pass", "123456", "密码");
		TRequest back = new TRequest().copyFromXML(new SAXBuilder().build(new StringReader(treq.toXMLString())));
		// Equal JSON strings show that the header and each parameter's values came back unchanged,
		// including the three-argument entries.
		assertEquals(treq.toJSONString(), back.toJSONString());
	}

	@Test
	public void cacheWaitGetsAValueSetMeanwhileAndServesEveryWaitingCallback() throws Exception {
		final TRequest treq = new TRequest();
		final List<String> got = new ArrayList<String>();
		IOnRequestCache<String> cb = new IOnRequestCache<String>() {
			public void OnRequestCache(TRequest r, String key, String value) { got.add(value); }
			public void OnRequestCacheTimeout(TRequest r, String key) { got.add("timeout"); }
		};
		// Sets the value 200 ms later, so getCacheWait must wait for it, well inside its 5000 ms
		// limit.
		new Thread(() -> {
			try { Thread.sleep(200); } catch (InterruptedException e) {}
			treq.setCache("k", "v");
		}).start();
		long start = System.currentTimeMillis();
		assertEquals("v", treq.getCacheWait(5000, "k", cb));
		assertTrue(System.currentTimeMillis() - start < 5000);
		synchronized (treq) { // its waiter thread can't serve the first callback before the second call
			treq.getCache(5000, "k", cb);
			treq.getCacheWait(5000, "k", cb);
		}
		// One entry is expected for each of the three calls that pass the callback.
		assertEquals(3, got.size());
	}

	@Test
	public void certificateDataRoundTripsAndAWrongPasswordFails() throws Exception {
		File cert = new File(getClass().getResource("/cert.p12").toURI());
		// The Chinese text and the emoji, which is a surrogate pair, test non-ASCII text through
		// encryption.
		String dir = cert.getParent(), text = "缴费 ok 😀";
		// Encryption takes the certificate's path, and decryption takes the directory that holds
		// it.
		String sealed = khk.crypt.DataCrypt.EncryptData(cert.getPath(), "123456", text);
		assertEquals(text, khk.crypt.DataCrypt.DecryptData(dir, "123456", sealed));
		String sealed2 = khk.tools.crypt.DataCrypt.EncryptData(cert.getPath(), "123456", text);
		assertEquals(text, khk.tools.crypt.DataCrypt.DecryptData(dir, "123456", sealed2));
		// A wrong password must throw; fail() marks the case where it returned.
		try {
			khk.crypt.DataCrypt.DecryptData(dir, "654321", sealed);
			fail();
		} catch (Exception expected) {
		}
		try {
			khk.tools.crypt.DataCrypt.DecryptData(dir, "654321", sealed2);
			fail();
		} catch (Exception expected) {
		}
	}
}
