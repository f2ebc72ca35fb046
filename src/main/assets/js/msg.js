// The system alerts page: a title opens its mail; in edit mode (showPage(true)) the alerts are
// picked and "不再提醒" hands their guids, ";"-separated, to the app.
(function () {
    var editing = false;
    function blocks() {
        return document.querySelectorAll('.message-block');
    }
    window.showPage = function (flag) {
        editing = flag;
        var list = blocks();
        for (var i = 0; i < list.length; i++) {
            list[i].classList.toggle('editing', flag);
        }
        document.getElementById('noremind-btn').classList.toggle('hidden', !flag);
    };
    document.addEventListener('click', function (e) {
        var icon = e.target.closest('.edit-icon');
        if (editing && icon) {
            icon.classList.toggle('selected');
            return;
        }
        var title = e.target.closest('.message-title');
        if (!editing && title) {
            window.moa.itemClick(title.getAttribute('data-mailid'));
        }
    });
    document.getElementById('noremind-btn').addEventListener('click', function () {
        var picked = document.querySelectorAll('.edit-icon.selected');
        var guids = [];
        for (var i = 0; i < picked.length; i++) {
            guids.push(picked[i].getAttribute('data-id'));
        }
        if (guids.length > 0) {
            window.moa.noReMind(guids.join(';'));
        }
    });
})();
