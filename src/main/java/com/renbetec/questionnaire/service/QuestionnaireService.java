/*
 * Retrofit interface for the questionnaire endpoints: each method maps to one GET or POST path and
 * returns an RxJava Observable that wraps the body in UcIntCodeResponse. Nothing is sent until the
 * Observable is subscribed. The commit call posts the answer groups as the request body and gets
 * back the same result list type as the result query.
 */
package com.renbetec.questionnaire.service;

import com.renbetec.baselib.network.response.UcIntCodeResponse;
import com.renbetec.questionnaire.bean.AnswerStatusBean;
import com.renbetec.questionnaire.bean.CommitAnswerGroupBean;
import com.renbetec.questionnaire.bean.QuestionResultBean;
import com.renbetec.questionnaire.bean.QuestionsBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface QuestionnaireService {
    @GET("v1/question/answered")
    Observable<UcIntCodeResponse<AnswerStatusBean>> queryAnswerStatus();

    @GET("v1/question/survey")
    Observable<UcIntCodeResponse<List<QuestionsBean>>> getQuestions();

    @GET("v1/question/survey/result")
    Observable<UcIntCodeResponse<ArrayList<QuestionResultBean>>> queryAnswerResult();

    @POST("v1/question/commit")
    Observable<UcIntCodeResponse<ArrayList<QuestionResultBean>>> commitAnswers(@Body List<CommitAnswerGroupBean> commitAnswerGroupBeans);

    @POST("v1/question/accept")
    Observable<UcIntCodeResponse<Boolean>> acceptRisks();

}
