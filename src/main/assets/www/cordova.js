/*
 * Page side of the Cordova 2.x stand-in (stubs/org/apache/cordova): cordova.exec calls a plugin
 * through the _cordovaNative interface; the answer comes back as cordova.callbackFromNative.
 */
var cordova = {
    callbacks: {},
    nextId: 0,
    exec: function (success, fail, service, action, args) {
        var callbackId = service + cordova.nextId++;
        cordova.callbacks[callbackId] = {success: success, fail: fail};
        _cordovaNative.exec(service, action, callbackId, JSON.stringify(args || []));
    },
    callbackFromNative: function (callbackId, ok, status, message) {
        var callback = cordova.callbacks[callbackId];
        delete cordova.callbacks[callbackId];
        if (callback && (ok ? callback.success : callback.fail)) {
            (ok ? callback.success : callback.fail)(message, status);
        }
    }
};
