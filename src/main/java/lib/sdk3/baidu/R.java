package lib.sdk3.baidu;

public final class R {

}
