// Page parser plugin (bundled copy): GM.parse(url) gives the address to play, the URL the request
// ends at after the server's redirects. "network" is HttpUtil.request.
var GM = {
    version: function () { return "1"; },
    parse: function (url) {
        var answer = JSON.parse(network.request(JSON.stringify({method: "GET", url: url})));
        return answer.response ? String(answer.response.url) : "";
    }
};
