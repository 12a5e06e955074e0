/*
 * Checks three parts of the app's networking layer without any server. MarkedRequest turns a JSON
 * reply into a map according to its type. MarkedUploadRequest lays out a multipart body under its
 * boundary. CMManager routes messages by type only to the observers registered for that type.
 */
package com.lorsalia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lorsalia.AppTestRunner;

@RunWith(AppTestRunner.class)
public class MarkedRequestTest {

    /**
     * Builds a GET request with null params and listeners and sets its reply type. It then feeds
     * the JSON's UTF-8 bytes straight to parseNetworkResponse and casts the parsed result to a
     * map, so the URL is never fetched.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> parse(int type, String json) throws Exception {
        MarkedRequest request = new MarkedRequest(Request.Method.GET, "http://api.example/x", null, null, null);
        request.setType(type);
        return (Map<String, Object>) request.parseNetworkResponse(new NetworkResponse(json.getBytes("UTF-8"))).result;
    }

    @Test
    public void repliesParseAsObjectIndexedArrayOrContentList() throws Exception {
        Map<String, Object> object = parse(MarkedRequest.TYPE_DEFAULT, "{\"code\":\"200\",\"content\":{\"id\":5}}");
        assertEquals("200", object.get("code"));
        // A JSON number comes back as a Double, 5.0 rather than 5, so numeric fields must be
        // compared as doubles.
        assertEquals(5.0, ((Map<String, Object>) object.get("content")).get("id"));

        // TYPE_ARRAY_TO_OBJECT keys each array element by its index as a string: element 0 goes
        // under "0" and element 1 under "1".
        Map<String, Object> indexed = parse(MarkedRequest.TYPE_ARRAY_TO_OBJECT, "[{\"a\":\"1\"},{\"b\":\"2\"}]");
        assertEquals("1", ((Map<String, Object>) indexed.get("0")).get("a"));
        assertEquals("2", ((Map<String, Object>) indexed.get("1")).get("b"));

        // TYPE_ARRAY_TO_CONTENT keeps the array whole as a list under "content", so two elements
        // give a size of 2.
        Map<String, Object> content = parse(MarkedRequest.TYPE_ARRAY_TO_CONTENT, "[{\"a\":\"1\"},{\"b\":\"2\"}]");
        assertEquals(2, ((List<Object>) content.get("content")).size());
    }

    @Test
    public void uploadBodySendsTheParamsUnderTheBoundaryOfItsContentType() throws Exception {
        MarkedUploadRequest request = new MarkedUploadRequest(Request.Method.POST, "http://api.example/x",
                Collections.singletonMap("content", "hello"), null, null);
        String type = request.getBodyContentType();
        String body = new String(request.getBody(), "UTF-8");
        // The boundary is read back from the Content-Type (the text after "boundary=", which is 9
        // characters long), so the test holds whatever boundary the request generates.
        String boundary = type.substring(type.indexOf("boundary=") + 9);
        assertTrue(type + "\n" + body, body.startsWith("--" + boundary + "\r\n"));
        // The value must follow the blank line and be closed by the final "--boundary--"
        // delimiter; the assertion message prints the body if it fails.
        assertTrue(body, body.contains("name=\"content\"") && body.contains("\r\n\r\nhello\r\n--" + boundary + "--"));
    }

    @Test
    public void managerDispatchesOnlyToRegisteredTypes() {
        // seen[0] counts type 7001 and seen[1] counts any other type; an array lets the anonymous
        // observer change the counts.
        final int[] seen = new int[2];
        IMessageObserver observer = new IMessageObserver() {
            @Override
            public void OnReceiveMessage(BaseMessage message) {
                seen[message.getType() == 7001 ? 0 : 1]++;
            }
        };
        CMManager.getInstance().addCMListener(7001, observer);
        CMManager.getInstance().OnReceiveMessage(new MapMessage(7001));
        CMManager.getInstance().OnReceiveMessage(new MapMessage(7002));
        CMManager.getInstance().removeCMListener(7001, observer);
        CMManager.getInstance().OnReceiveMessage(new MapMessage(7001));
        // Only the first 7001 is counted: 7002 has no listener, and the second 7001 comes after
        // the listener was removed.
        assertEquals(1, seen[0]);
        assertEquals(0, seen[1]);
    }
}
