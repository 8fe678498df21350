package com.talvafen;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		TResponse resp = new TResponse().copyFrom(KhkClient.request(treq));
		assertEquals("1", resp.getCode());
		assertEquals("用户名或密码错误！", resp.getMsg());
	}
}
