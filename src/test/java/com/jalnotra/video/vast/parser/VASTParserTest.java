package com.jalnotra.video.vast.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnotra.util.AdNetworkUtil;
import com.jalnotra.video.vast.model.VASTModel;
import com.jalnotra.video.web.RemoteFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VASTParserTest {
    private String base;
    private VASTParser parser;

    @Before
    public void setUp() {
        base = StandInServer.start();
        StandInServer.reset();
        parser = new VASTParser(new RemoteFetcher(RuntimeEnvironment.getApplication()));
    }

    private String wrapperTo(String url) {
        return "<VAST version='3.0'><Ad id='w'><Wrapper><VASTAdTagURI>" + url + "</VASTAdTagURI></Wrapper></Ad></VAST>";
    }

    @Test
    public void inlineAdGivesOneModelWithThePickedMediaFile() {
        String inline = AdNetworkUtil.getResponse(base + "jalnotra/vast/inline", null);
        assertEquals(0, parser.process(inline));
        assertEquals(1, parser.getValidModels().size());
        VASTModel model = (VASTModel) parser.getValidModels().get(0);
        assertEquals(base + "jalnotra/media/ad.mp4", model.getPickedMediaFileURL());
        assertEquals(640, model.getVideoWidth());
    }

    @Test
    public void aWrapperGivesTheModelOfTheAdItLeadsTo() {
        assertEquals(0, parser.process(wrapperTo(base + "jalnotra/vast/inline")));
        assertEquals(1, parser.getValidModels().size());
        assertEquals(base + "jalnotra/media/ad.mp4", ((VASTModel) parser.getValidModels().get(0)).getPickedMediaFileURL());
    }

    @Test
    public void resultCodesForBrokenDocumentsWrappersAndMissingMedia() {
        assertEquals(3, parser.process("not a VAST document"));
        assertEquals(2, parser.process(wrapperTo(base + "missing/vast.xml")));
        // the served wrapper wraps itself: four fetches are parsed, the fifth is not read
        assertEquals(6, parser.process(wrapperTo(base + "jalnotra/vast/wrapper")));
        assertEquals(5, StandInServer.hits("/jalnotra/vast/wrapper").size());
        String inline = AdNetworkUtil.getResponse(base + "jalnotra/vast/inline", null);
        assertEquals(5, parser.process(inline.replaceAll("<MediaFiles>.*</MediaFiles>", "")));
        assertTrue(parser.getValidModels().isEmpty());
    }
}
