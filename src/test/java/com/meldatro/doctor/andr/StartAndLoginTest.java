package com.meldatro.doctor.andr;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class StartAndLoginTest extends AppTestBase {

	@Test
	public void loginOpensIndex() throws Exception {
		Intent next = login();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		IndexActivity index = start(IndexActivity.class, next);
		waitFor(() -> server.hits("ask_list_no_doctor") > 0);
	}
}
