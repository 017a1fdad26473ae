/*
 * Adds Gson-based parsing of the ResultBean envelope for strings that skip formatResult; getData
 * with a flag picks the inherited path or the web one.
 */
package com.example.threelibrary.util;

import com.alibaba.fastjson.JSON;
import com.example.threelibrary.model.ResultBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 回包解析：getData / getDataList 来自 book.util.ResultUtil（先 formatResult）；
 * 网页（JS）或本地库来的字符串不经 formatResult。
 */
public class ResultUtil extends com.example.threelibrary.book.util.ResultUtil {

    public static <T> ResultBean<T> getData(String result, Class<T> K, boolean format) {
        // true uses the inherited parser with formatResult.
        if (format) return getData(result, K);
        return getDataWeb(result, K);
    }

    public static <T> ResultBean<T> getDataWeb(String result, Class<T> K) {
        Gson gson = new Gson();
        // Parsed without a type argument, data comes out as Gson's generic maps and lists.
        ResultBean resultBean = gson.fromJson(result, ResultBean.class);
        // Serializing data back to JSON and parsing it as K turns that generic tree into a typed
        // object.
        resultBean.setData(gson.fromJson(JSON.toJSONString(resultBean.getData()), K));
        return resultBean;
    }

    public static <T> ResultBean<T> getDataListWeb(String result, Class<T> K) {
        Gson gson = new Gson();
        ResultBean resultBean = gson.fromJson(result, ResultBean.class);
        List<T> list = new ArrayList<>();
        // Missing data, or data that is not a list, leaves an empty list, never null.
        if (resultBean.getData() instanceof List) {
            for (Object o : (List<?>) resultBean.getData()) {
                // Each element goes through the same JSON round trip into K.
                list.add(gson.fromJson(JSON.toJSONString(o), K));
            }
        }
        resultBean.setDataList(list);
        return resultBean;
    }
}
