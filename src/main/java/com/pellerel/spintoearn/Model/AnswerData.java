/*
 * Gson maps the server's snake_case keys onto the fields through SerializedName, while question,
 * img1, img2 and status keep their JSON names. The text getters return the raw values, and the
 * image getters pass theirs through FullUrl.
 */
package com.pellerel.spintoearn.Model;

import com.google.gson.annotations.SerializedName;
import com.pellerel.spintoearn.services.GetServices;

/**
 * One help query of AnswerHelpSupport. Image paths are relative to GetServices.URL, so the image
 * getters return the full URL, or null when there is no image.
 */
public class AnswerData {
    @SerializedName("req_date")
    private String reqDate;
    @SerializedName("question_type")
    private String questionType;
    private String question;
    private String img1;
    private String img2;
    private int status;
    @SerializedName("ans_date")
    private String ansDate;
    @SerializedName("answer_text")
    private String answerText;
    @SerializedName("answer_img")
    private String answerImg;

    /**
     * Null or empty paths give null; any other path is appended to GetServices.URL at call time,
     * so "uploads/a.jpg" becomes GetServices.URL + "uploads/a.jpg".
     */
    private static String FullUrl(String path) {
        return (path == null || path.equals("")) ? null : GetServices.URL + path;
    }

    public String getReqDate() {
        return reqDate;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getQuestion() {
        return question;
    }

    public String getImg1() {
        return FullUrl(img1);
    }

    public String getImg2() {
        return FullUrl(img2);
    }

    public int getStatus() {
        return status;
    }

    public String getAnsDate() {
        return ansDate;
    }

    public String getAnswerText() {
        return answerText;
    }

    public String getAnswerImg() {
        return FullUrl(answerImg);
    }
}
