/*
 * Parses contest server answers with Gson into their response models. parse wraps each data value
 * in an envelope with code 200, so one test can feed several models the same record. The models
 * read the JSON field names shown here, and some getters rename or convert them. Only
 * UploadResponse looks at the code itself.
 */
package com.ixnotix.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ixnotix.beautycontest.model.infos.CampaignInfo;
import com.ixnotix.beautycontest.model.resp.BooleanResponse;
import com.ixnotix.beautycontest.model.resp.CampaignResponse;
import com.ixnotix.beautycontest.model.resp.DetailWorkResponse;
import com.ixnotix.beautycontest.model.resp.IntegerListResponse;
import com.ixnotix.beautycontest.model.resp.PersonalWorkResponse;
import com.ixnotix.beautycontest.model.resp.RankListResponse;
import com.ixnotix.beautycontest.model.resp.StringResponse;
import com.ixnotix.beautycontest.model.resp.UpdateInstagramIdRsp;
import com.ixnotix.beautycontest.model.resp.UploadResponse;
import com.ixnotix.beautycontest.model.resp.VoteWorkResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The contest server's answers, {code, data}, parsed with Gson into their response models.
 */
@RunWith(RobolectricTestRunner.class)
public class ContestModelsTest {

    private static final Gson GSON = new Gson();
    /**
     * One work record is reused by three response types. Each reads different fields from it:
     * percent, workImg and workLikes.
     */
    private static final String WORK = "{\"instagramId\":\"ig_anna\",\"createTime\":\"2017-05-02\",\"percent\":80,"
            + "\"workId\":12,\"workImg\":\"http://img/12.jpg\",\"workLikes\":34}";

    private static <T> T parse(String data, Class<T> type) {
        // The envelope always carries code 200. Only the upload test writes a different code by
        // hand.
        return GSON.fromJson("{\"code\":200,\"data\":" + data + "}", type);
    }

    @Test
    public void eachResponseParsesItsData() {
        CampaignInfo campaign = parse("{\"campaignId\":3,\"campaignName\":\"Spring\",\"isEnable\":1,\"remainingDay\":2,"
                + "\"remainingHour\":5,\"tips\":\"One photo a day\",\"winning\":\"A prize\",\"endDate\":\"2017-06-01\"}",
                CampaignResponse.class).getCampaignInfos();
        assertEquals(3, campaign.getCampaignId());
        // The integer isEnable of 1 comes back as true.
        assertTrue(campaign.getIsEnable());
        assertEquals("One photo a day", campaign.getTips());

        // getDefeatCount returns the record's percent value, 80.
        assertEquals(80, parse(WORK, DetailWorkResponse.class).getDetailWorkInfo().getDefeatCount());
        assertEquals("http://img/12.jpg", parse(WORK, PersonalWorkResponse.class).getPersonalWorkInfo().getImgUrl());
        RankListResponse rank = parse("[" + WORK + ",{\"workId\":13,\"workLikes\":20}]", RankListResponse.class);
        // getLikesCount reads workLikes. The second record, with only two fields, still parses
        // into a list entry.
        assertEquals(34, rank.getRankListInfos().get(0).getLikesCount());
        assertEquals(13, rank.getRankListInfos().get(1).getWorkId());

        // Vote works use the field names insgramId and workImage, spelled as they stand, and
        // getImgUrl reads workImage.
        assertEquals("http://img/7.jpg", parse("[{\"insgramId\":\"ig_bo\",\"workId\":7,\"workImage\":\"http://img/7.jpg\"}]",
                VoteWorkResponse.class).getVoteWorkList().get(0).getImgUrl());
        assertEquals(Arrays.asList(4, 9), parse("[4,9]", IntegerListResponse.class).getData());
        assertEquals("a1b2", parse("\"a1b2\"", StringResponse.class).getDeviceId());
        assertTrue(parse("true", UpdateInstagramIdRsp.class).isUpdateInstagramIdSuccess());
        assertTrue(parse("true", BooleanResponse.class).isSuccess());
    }

    @Test
    public void code405MeansTheUploadLimitIsReached() {
        UploadResponse refused = GSON.fromJson("{\"code\":405,\"data\":false}", UploadResponse.class);
        // Code 405 with data false means the limit is reached and the upload did not succeed.
        assertTrue(refused.isLimitCountAttached());
        assertFalse(refused.isSuccess());
        // Code 200 with data true does not count as the limit.
        assertFalse(parse("true", UploadResponse.class).isLimitCountAttached());
    }
}
