package com.brivofen.ncifaren.utils;

import com.brivofen.ncifaren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Test
	public void byKeyFromPropertiesAndByIdOnceContextIsSet() {
		assertEquals("更新资料", Messages.getString_bak("C0010"));
		assertEquals("", Messages.getString_bak("C9999"));
		Messages.context = null;
		assertEquals("", Messages.getStringById(R.string.Login_IsNull));
		Messages.context = RuntimeEnvironment.getApplication();
		assertEquals("用户名和密码不能为空", Messages.getStringById(R.string.Login_IsNull));
		assertEquals("", Messages.getStringById(0x7f07ffff));
	}
}
