/*
 * Gson target for the data object of the digital class reply, with one nested class per page
 * section. Fields map by their own names unless SerializedName gives another key, so guideline
 * fills guideLine and class_room_paragraph fills classRoomParagraph. A section missing from the
 * JSON makes its getter return null, and so do missing strings and lists inside a section.
 */
package series.test.online.com.onlinetestseries.model.digitalclass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The sections of the digital class page.
 */
public class DigitalClassData {

    private Welcome welcome;
    private Screen screen;
    private Heading heading;
    @SerializedName("guideline")
    private GuideLine guideLine;
    @SerializedName("class_room_paragraph")
    private ClassRoomParagraph classRoomParagraph;

    public Welcome getWelcome() {
        return welcome;
    }

    public Screen getScreen() {
        return screen;
    }

    public Heading getHeading() {
        return heading;
    }

    public GuideLine getGuideLine() {
        return guideLine;
    }

    public ClassRoomParagraph getClassRoomParagraph() {
        return classRoomParagraph;
    }

    /**
     * Welcome block, filled from welcome_title and welcome_img.
     */
    public static class Welcome {
        @SerializedName("welcome_title")
        private String welcomeTitle;
        @SerializedName("welcome_img")
        private String welcomeImg;

        public String getWelcomeTitle() {
            return welcomeTitle;
        }

        public String getWelcomeImg() {
            return welcomeImg;
        }
    }

    /**
     * What the action button does ("logout" or "mypackage"), its label and the screen message.
     */
    public static class Screen {
        /**
         * Named exactly like the JSON keys screen_msg and show_screen, so these fields need no
         * SerializedName.
         */
        private String screen_msg;
        private String show_screen;
        private String name;

        public String getScreen_msg() {
            return screen_msg;
        }

        public String getShow_screen() {
            return show_screen;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Heading block, filled from heading_title_image and heading_desc.
     */
    public static class Heading {
        @SerializedName("heading_title_image")
        private String headingTitleImage;
        @SerializedName("heading_desc")
        private String headingDesc;

        public String getHeadingTitleImage() {
            return headingTitleImage;
        }

        public String getHeadingDesc() {
            return headingDesc;
        }
    }

    public static class GuideLine {
        @SerializedName("guideline_title")
        private String guidelineTitle;
        /**
         * A JSON array of strings; the type matches the List<String> that GuideLineAdapter and
         * DigitalClassCourseAdapter take.
         */
        @SerializedName("guideline_desc")
        private List<String> guidelineDesc;

        public String getGuidelineTitle() {
            return guidelineTitle;
        }

        public List<String> getGuidelineDesc() {
            return guidelineDesc;
        }
    }

    public static class ClassRoomParagraph {
        private String title;
        /**
         * Filled from the plain key points, one string per entry.
         */
        private List<String> points;

        public String getTitle() {
            return title;
        }

        public List<String> getPoints() {
            return points;
        }
    }
}
