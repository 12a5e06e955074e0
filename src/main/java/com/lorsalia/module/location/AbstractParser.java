package com.lorsalia.module.location;

import com.lorsalia.common.exception.BaseException;
import com.lorsalia.common.exception.ParseException;
import com.lorsalia.model.BaseType;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Base of the JSON parsers: subclasses read the text in parseInner; parse turns JSON and I/O
 * failures into a ParseException.
 */
public abstract class AbstractParser<T extends BaseType> implements Parser<T> {

    public abstract T parseInner(String content) throws JSONException, IOException,
            BaseException, ParseException;

    @Override
    public T parse(String content) throws BaseException, ParseException {
        try {
            return parseInner(content);
        } catch (JSONException e) {
            throw new ParseException(e.getMessage());
        } catch (IOException e) {
            throw new ParseException(e.getMessage());
        }
    }

    /**
     * The value of key as text (a nested object or array gives its JSON text), or null when the
     * key is absent.
     */
    protected String getString(JSONObject json, String key) throws JSONException {
        return json.has(key) ? json.getString(key) : null;
    }
}
