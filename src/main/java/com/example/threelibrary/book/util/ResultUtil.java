/*
 * Turns a response string into a ResultBean with a typed payload. The string first goes through
 * TrStatic.formatResult, and Gson reads the envelope, which leaves the data as generic JSON
 * objects. Each payload is then written back to JSON with fastjson and read again by Gson as the
 * requested class.
 */
package com.example.threelibrary.book.util;

import com.alibaba.fastjson.JSON;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.TrStatic;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ResultUtil {

    /**
     * 转换成对象
     *
     * @param result
     * @param K
     * @return
     */
    public static <T> ResultBean<T> getData(String result,Class<T> K) {

        String newResult = TrStatic.formatResult(result);
        Gson gson = new Gson();
        ResultBean resultBean = gson.fromJson(newResult, ResultBean.class);
        // A null K returns the envelope with its data left in Gson's untyped form.
        if(null == K){
            return resultBean;
        } else {
            T t = gson.fromJson(JSON.toJSONString(resultBean.getData()),K);
            resultBean.setData(t);
            return resultBean;
        }
    }

    public static <T> ResultBean<T> getDataList(String result,Class<T> K) {

        String newResult = TrStatic.formatResult(result);
        Gson gson = new Gson();
        ResultBean resultBean = gson.fromJson(newResult, ResultBean.class);
        // TypeToken<List<T>> loses T at runtime, so this yields generic objects that the loop
        // below converts one by one to K. A null list becomes an empty one, so the returned bean
        // always carries a non-null list.
        List<T> list = gson.fromJson(JSON.toJSONString(resultBean.getData()), new TypeToken<List<T>>() {}.getType());
        if(null == list){
            list = new ArrayList<T>();
        }
        resultBean.setDataList(list);
        List<T> datas = new ArrayList<T>();
        for(int i=0;i<resultBean.getDataList().size();i++){
            T t = gson.fromJson(JSON.toJSONString(resultBean.getDataList().get(i)),K);
            datas.add(t);
        }
        resultBean.setDataList(datas);
        return resultBean;
    }




}
