package com.lannovel.tms.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The stub server's own rules: passwords are checked, and an OTP logs in once only. */
public class TMSStubServerTest {

    private TMSStubServer mServer;

    @Before
    public void setUp() throws IOException {
        mServer = TMSStubServer.fromSeedFile(0, "stubs/server/seed.json");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void loginChecksPasswordAndOtpIsUsedOnce() throws IOException {
        JsonObject refused = post("tms/login", "{\"loginId\":\"DRV1001\",\"password\":\"wrong\",\"isOtpRequest\":\"false\"}", 401);
        assertEquals("Invalid login id or password",
                refused.getAsJsonObject("appLoginResponse").getAsJsonArray("errors").get(0).getAsJsonObject().get("message").getAsString());
        JsonObject ok = post("tms/login", "{\"loginId\":\"9876543210\",\"password\":\"ravi@1001\",\"isOtpRequest\":\"false\"}", 200);
        assertEquals("DRV1001", ok.getAsJsonObject("appLoginResponse").getAsJsonObject("success").get("userId").getAsString());

        String otpId = post("tms/otp/generate", "{\"mobile\":\"9876543210\"}", 200)
                .getAsJsonObject("appGenerateOtpResponse").getAsJsonObject("success").get("otpId").getAsString();
        String code = mServer.lastSms("9876543210").substring(0, 4);
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        String verify = "{\"loginId\":\"9876543210\",\"isOtpRequest\":\"true\",\"otpId\":\"" + otpId + "\",\"otp\":\"";
        post("tms/login", verify + wrong + "\"}", 401);
        assertNotNull(post("tms/login", verify + code + "\"}", 200).getAsJsonObject("appLoginResponse").get("success"));
        post("tms/login", verify + code + "\"}", 401);
    }

    private JsonObject post(String path, String json, int expectedStatus) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("X-Lannovel-Client", "falcon-api");
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(expectedStatus, connection.getResponseCode());
        try (InputStream in = expectedStatus < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
