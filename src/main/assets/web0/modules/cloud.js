// The cloud-trade pages (alerts, condition orders, stop orders): the parameters of the page's
// address, requests to the cloud trade service through pbE.cloudTradeRequest (answered in order
// through callback as pbWS replies: what 3001 with the body), and plain rows.
function params() {
  var q = {};
  (location.hash.split('?')[1] || '').split('&').forEach(function (pair) {
    var kv = pair.split('=');
    if (kv[0]) q[kv[0]] = decodeURIComponent(kv[1] || '');
  });
  return q;
}
function route() { return location.hash.split('?')[0]; }
function send(obj) { if (window.pbE) pbE.sendH5Request(JSON.stringify(obj)); }
function show(text) { document.getElementById('out').textContent = text; }
// A field left empty: the message as a toast and on the page, as the order screen refuses an empty price.
function refuse(text) { send({Pbkey_H5_Toast_Message: text}); show(text); }
var waiting = [];
function cloud(resource, method, body, done) {
  waiting.push(done);
  pbE.cloudTradeRequest(resource, method, body ? JSON.stringify(body) : '');
}
function callback(data) {
  var d = typeof data === 'string' ? JSON.parse(data) : data;
  if (d.module !== 'pbWS') return;
  var done = waiting.shift();
  if (done) done(d.what === 3001 ? JSON.parse(d.data) : {code: '-1', msg: '网络请求失败'});
}
// The undone orders of a type (1 condition, 2 stop, 3 alert), one row each.
function list(type) {
  cloud('condition/undonelist?start=1&size=-1&type=' + type, 'get', null, function (r) {
    if (r.code !== '0') return show(r.msg);
    var ul = document.getElementById('list');
    ul.innerHTML = '';
    r.result.list.forEach(function (c) {
      var v = JSON.parse(c.conditionValue || '{}');
      var leg = (v.AttachObject || [])[0];
      var li = document.createElement('li');
      li.textContent = leg ? [leg.Contract.ContractCode, leg.Direction === '0' ? '买' : '卖', leg.TodayFlag === '0' ? '开仓' : '平仓',
        leg.Qty + '手', '价格 ' + leg.Price, v.TriggerPrice ? '触发价 ' + v.TriggerPrice : ''].join(' ') : c.conditionValue;
      ul.appendChild(li);
    });
    show(r.result.total ? '' : '暂无');
  });
}
