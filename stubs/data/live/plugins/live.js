// Live TV plugin (version 2, served by the stub). GM answers the app in its own JSON: list_v2/list/recommend give
// {"ChannelCategories":[...]}, streams gives {"channel_stream":[...]}, parse the address to play.
// "network" (HttpUtil.request) reaches the live server.
var LIVE_SERVER = "http://api.service.example/v1/live/";

function request(url, query) {
    var answer = JSON.parse(network.request(JSON.stringify({method: "GET", url: url, body: query || {}})));
    if (answer.data === undefined) {
        throw new Error("live server: " + JSON.stringify(answer.error));
    }
    return answer;
}

function live(path, query) {
    return JSON.parse(request(LIVE_SERVER + path, query).data);
}

var GM = {
    version: function () { return "2"; },
    start: function () { return "{}"; },
    list: function () { return JSON.stringify(live("channels")); },
    list_v2: function () { return JSON.stringify(live("channels")); },
    recommend: function () { return JSON.stringify(live("channels", {recommend: "1"})); },
    streams: function (channel_id) {
        return JSON.stringify({channel_stream: live("streams", {channel_id: channel_id})});
    },
    // the address the stream URL ends at, after the server's redirects
    parse: function (url) { return String(request(url).response.url); }
};
