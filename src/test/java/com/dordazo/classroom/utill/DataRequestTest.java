package com.dordazo.classroom.utill;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.dordazo.testsupport.Backend;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DataRequestTest {

    @Test
    public void postsItsMapAsAFormAndDeliversTheJsonReply() {
        Backend.start().store().reset();
        Map<String, String> params = new HashMap<>();
        params.put("username", "919000000003");
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        AppController.getInstance().addToRequestQueue(new DataRequest(Request.Method.POST,
                AppResources.CK_Login_Forget_Password, params, reply::set, error -> { }), "test");
        Backend.await(() -> reply.get() != null);
        assertEquals(0, reply.get().optInt("status", -1));
        assertEquals("103", reply.get().optString("user_id"));
    }
}
