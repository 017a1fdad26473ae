/*
 * Pins how ResultUtil parses the server's JSON envelope of typeCode, msg and data. An array under
 * data becomes a list of typed beans, an object becomes a single bean, and typeCode and msg pass
 * through unchanged.
 */
package com.example.threelibrary.util;

import static org.junit.Assert.assertEquals;

import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;

import org.junit.Test;

public class ResultUtilTest {

    @Test
    public void listComesFromDataAsTypedBeans() {
        String json = "{\"typeCode\":1,\"msg\":\"\",\"data\":[{\"mId\":\"7\",\"name\":\"王家村\"},{\"mId\":\"8\",\"name\":\"李家村\"}]}";
        ResultBean<SuperBean> result = ResultUtil.getDataList(json, SuperBean.class);
        assertEquals(1, result.getTypeCode());
        assertEquals(2, result.getDataList().size());
        assertEquals("7", result.getDataList().get(0).getmId());
        assertEquals("李家村", result.getDataList().get(1).getName());
    }

    @Test
    public void typeCodeMinusOneIsAnEmptyLastPage() {
        // A typeCode of -1 with an empty data array still parses: the list is empty, not null, and
        // the message is kept.
        ResultBean<SuperBean> result = ResultUtil.getDataList("{\"typeCode\":-1,\"msg\":\"没有更多了\",\"data\":[]}", SuperBean.class);
        assertEquals(-1, result.getTypeCode());
        assertEquals(0, result.getDataList().size());
        assertEquals("没有更多了", result.getMsg());
    }

    @Test
    public void objectComesFromDataAlsoWithoutFormat() {
        String json = "{\"typeCode\":1,\"data\":{\"mId\":\"12\",\"name\":\"穆桂英挂帅\"}}";
        assertEquals("12", ResultUtil.getData(json, SuperBean.class).getData().getmId());
        // The three-argument overload called with false must yield the same bean as the
        // two-argument call.
        assertEquals("穆桂英挂帅", ResultUtil.getData(json, SuperBean.class, false).getData().getName());
    }
}
