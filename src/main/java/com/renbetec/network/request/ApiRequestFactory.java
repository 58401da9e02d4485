/*
 * Static entry point that hands out API service proxies for each backend and the RxJava
 * transformers that unwrap response envelopes. Most methods forward to ServiceFactory.
 * createForTradeType picks a backend from a TradeType. etfCodeTransformer is built here and turns
 * each ETF envelope into its data or an error.
 */
package com.renbetec.network.request;

import com.renbetec.baselib.network.ServiceFactory;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.network.exceptions.NullResponseException;
import com.renbetec.baselib.network.response.IntStatusResponse;
import com.renbetec.baselib.network.response.OTCStatusResponse;
import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.baselib.network.response.UcIntCodeResponse;
import com.renbetec.network.response.EtfCodeResponse;
import com.renbetec.trade.bean.TradeType;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class ApiRequestFactory {

    public static <T> T createBitex(Class<T> clz) {
        return ServiceFactory.dawnService(clz);
    }

    public static <T> T createPro(Class<T> clz) {
        return ServiceFactory.proService(clz);
    }

    /**
     * createMargin returns the hbc service, while createForTradeType sends MARGIN to the pro
     * service instead.
     */
    public static <T> T createMargin(Class<T> clz) {
        return ServiceFactory.hbcService(clz);
    }

    public static <T> T createHadax(Class<T> clz) {
        return ServiceFactory.hadaxService(clz);
    }

    public static <T> T createDefault(Class<T> clz) {
        return ServiceFactory.defaultService(clz);
    }

    public static <T> T createHadaxAlt(Class<T> clz) {
        return ServiceFactory.hadaxAltService(clz);
    }

    public static <T> T createUserCenter(Class<T> clz) {
        return ServiceFactory.userCenterService(clz);
    }

    public static <T> T createPhp(Class<T> clz) {
        return ServiceFactory.phpService(clz);
    }

    public static <T> T createOtc(Class<T> clz) {
        return ServiceFactory.otcService(clz);
    }

    public static <T> T createEtf(Class<T> clz) {
        return ServiceFactory.etfService(clz);
    }

    public static <T> T createDomain(Class<T> clz) {
        return ServiceFactory.domainService(clz);
    }

    public static <T> T createSecondary(Class<T> clz) {
        return ServiceFactory.hbSecondaryService(clz);
    }

    /**
     * BITEX maps to the dawn service, and HADAX to the alternate hadax service rather than
     * createHadax. PRO, MARGIN and any other value map to the pro service. A null tradeType throws
     * NullPointerException at the switch.
     */
    public static <T> T createForTradeType(TradeType tradeType, Class<T> clz) {
        T t;
        switch (tradeType) {
            case BITEX:
                t = createBitex(clz);
                break;
            case PRO:
                t = createPro(clz);
                break;
            case MARGIN:
                t = createPro(clz);
                break;
            case HADAX:
                t = createHadaxAlt(clz);
                break;
            default:
                t = createPro(clz);
                break;
        }

        return t;

    }

    public static <T> Observable.Transformer<StringStatusResponse<T>, T> stringStatusTransformer() {
        return ServiceFactory.stringStatusTransformer();
    }

    public static <T> Observable.Transformer<OTCStatusResponse<T>, T> otcStatusTransformer() {
        return ServiceFactory.otcStatusTransformer();
    }

    public static <T> Observable.Transformer<IntStatusResponse<T>, T> intStatusTransformer() {
        return ServiceFactory.intStatusTransformer();
    }


    /**
     * Each envelope is flatMapped into a one-shot Observable, so a failed envelope ends the whole
     * stream with an error instead of being skipped.
     */
    public static <T> Observable.Transformer<EtfCodeResponse<T>, T> etfCodeTransformer() {
        return new Observable.Transformer<EtfCodeResponse<T>, T>() {
            @Override
            public Observable<T> call(Observable<EtfCodeResponse<T>> observable) {
                return observable.flatMap(new Func1<EtfCodeResponse<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(final EtfCodeResponse<T> response) {
                        return Observable.create(new Observable.OnSubscribe<T>() {
                            @Override
                            public void call(Subscriber<? super T> subscriber) {
                                // onStart is called on the inner subscriber before any result is
                                // delivered.
                                subscriber.onStart();

                                // A null envelope becomes NullResponseException rather than a
                                // NullPointerException from isSuccess.
                                if (response == null) {
                                    subscriber.onError(new NullResponseException());
                                    return;
                                }

                                // isSuccess decides the branch. On success the data is emitted,
                                // even if null, and then the stream completes.
                                if (response.isSuccess()) {
                                    subscriber.onNext(response.getData());
                                    subscriber.onCompleted();
                                } else {
                                    // The numeric code becomes the exception's string code; for
                                    // example, code 1003 gives "1003" alongside the server
                                    // message.
                                    subscriber.onError(new APIStatusErrorException(response.getCode() + "", response.getMessage()));
                                }
                            }
                        });
                    }
                });
            }
        };
    }

    public static <T> Observable.Transformer<UcIntCodeResponse<T>, T> ucIntCodeTransformer() {
        return ServiceFactory.ucIntCodeTransformer();
    }
}
